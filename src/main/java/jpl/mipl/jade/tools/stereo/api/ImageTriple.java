package jpl.mipl.jade.tools.stereo.api;

/** The ImageTriple class contains the names of the three images.
 * The three images are Left, Right and Disparity.
 *
 */
public class ImageTriple
{
    /** the left image in the map. */
    protected String _leftImage;
    /** the right image in the map. */
    protected String _rightImage;
    /** the disparity image. */
    protected String _disparityImage;
    /** if the disparity image is relative or absolute. */
    protected boolean _disparityIsRelative;
  /**
     whether or not the disparity image is right to left rather than left to
     right
  */
    protected boolean _disparityIsRightToLeft;
    /** whether or not this is a computed disparity stamped on the fly. */
    protected boolean _disparityIsVirtual;
    /**
     * the virtual disparity in the vertical or line direction
     * for those cases when the disparity is computed on the fly.
     */
    protected float _lineDisparity = Constants.DEFAULT_LINE_DISPARITY;
    /**
     * the virtual disparity in the horizontal or sample direction
     * offset for those cases when the disparity is computed on the fly.
     */
    protected float _sampleDisparity = Constants. DEFAULT_SAMPLE_DISPARITY;

    /** Creates the ImageTriple with no image names. */
    public  ImageTriple()
    { this(null, null, null); }

    /**
     * Creates the ImageTriple.
     * @param leftImage the left image to add to the map.
     * @param rightImage the right image to add to the map.
     * @param disparityImage the disparity image added to the map.
     */
    public ImageTriple(String leftImage, String rightImage,
		       String disparityImage)
    {
	// The disparity defaults to absolute and left-to-right.
	this(leftImage, rightImage, disparityImage, false, false);
    }

    /**
     * Creates the ImageTriple.  Use this constructor when the disparity image
     * is the difference between the right and left image, not the absolute
     * disparity.
     * @param leftImage the left image to add to the map.
     * @param rightImage the right image to add to the map.
     * @param disparityImage the disparity image added to the map.
     * @param relative if disparity is relative
     */
     public ImageTriple(String leftImage, String rightImage,
                        String disparityImage, boolean relative)
    {
	this(leftImage, rightImage, disparityImage, relative, false);
    }

    /**
     * Creates the ImageTriple. If no disparity image is given, a virtual
     * disparity with zero offsets is used.
     * @param leftImage the left image to add to the map.
     * @param rightImage the right image to add to the map.
     * @param disparityImage the disparity image added to the map.
     * @param relative if disparity is relative
     * @param rightToLeft whether or not the disparity image is right to left
     */
    public ImageTriple(String leftImage, String rightImage,
		       String disparityImage, boolean relative,
		       boolean rightToLeft)
    {
	setLeftImage(leftImage);
	setRightImage(rightImage);

	// With no disparity name, the relative and rightToLeft arguments are ignored. A relative
	// virtual disparity with zero line and sample offsets is used instead.
	if (disparityImage != null)
	    setDisparityImage(disparityImage, relative, rightToLeft);
	else
	    setVirtualDisparityImage(0, 0);
    }

    /**
     * Creates the disparity-less ImageTriple containing two image names
     * with a virtual disparity computed on the fly. The virtual disparity
     * will be applied relative in the vertical (line) and horizontal
     * (sample) direction.
     * @param leftImage the left image file name.
     * @param rightImage the right image file name.
     * @param lineOffset the vertical offset.
     * @param sampleOffset the horizontal offset.
     */
    public ImageTriple(String leftImage, String rightImage,
		       float lineOffset, float sampleOffset)
    {
	setLeftImage(leftImage);
	setRightImage(rightImage);

	// This constructor always produces a virtual disparity, so getDisparityImage() returns null.
	setVirtualDisparityImage(lineOffset, sampleOffset);
    }

    /** Return the name of the disparity image file to display. */
    public String getDisparityImage()
    { return _disparityImage; }

   /** Returns whether the disparity image is relative or absolute. */
    public boolean isDisparityRelative()
    { return _disparityIsRelative; }

  /** Sets the disparity image. */
    public void setDisparityImage(String disparityImage)
    { setDisparityImage(disparityImage, false, false); }

  /** Sets the disparity image.
   * @param disparityImage the image to set as the disparity image
   * @param relative whether the disparity is relative
   * @param rightToLeft whether or not the vector points right to left
   */
 public void setDisparityImage(String disparityImage,
                               boolean relative,
                               boolean rightToLeft)
    {
	// Naming a real disparity image clears the virtual flag. The line and sample offsets keep
	// their last values but no longer describe the disparity.
	_disparityImage = disparityImage;
	_disparityIsRelative = relative;
	_disparityIsRightToLeft = rightToLeft;
	_disparityIsVirtual = false;
    }

  /**
   * Sets a relative virtual disparity with the given offsets.
   */
    public void setVirtualDisparityImage(float lineOffset, float sampleOffset)
    {
	// A virtual disparity is always relative and left-to-right, and it has no file name. For
	// example, (2.5f, -10f) gives isDisparityVirtual() true, getLineDisparity() 2.5 and
	// getSampleDisparity() -10.
	_disparityImage = null;
	_disparityIsRelative = true;
	_disparityIsRightToLeft = false;
	_disparityIsVirtual = true;
	_lineDisparity = lineOffset;
	_sampleDisparity = sampleOffset;
    }

   /** Returns whether the disparity image is virtual. */
    public boolean isDisparityVirtual()
    { return _disparityIsVirtual; }

   /** Returns the vertical (line) disparity offset. */
    public float getLineDisparity()
    { return _lineDisparity; }

   /** Returns the horizontal (sample) disparity offset. */
    public float getSampleDisparity()
    { return _sampleDisparity; }

  /** Return the name of the left image file to display. */
    public String getLeftImage()
    {	return _leftImage; }

  /** Sets the left image to display. */
    public void setLeftImage(String image)
    {	_leftImage = image; }

    /** Return the name of the right image file to display. */
    public String getRightImage()
    { return _rightImage; }

  /** Sets the right image to display. */
    public void setRightImage(String image)
    { _rightImage = image; }
}
