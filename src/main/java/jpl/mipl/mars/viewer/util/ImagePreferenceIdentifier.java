package jpl.mipl.mars.viewer.util;

/**
 * Lookup key for ImagePreferences. equals and hashCode both cover all four fields, so any change
 * to one must be matched in the other.
 */
public class ImagePreferenceIdentifier
{
	/**
	 * This value is <b>REQUIRED</b> to be used because this is one of the few
	 * defining aspects that should identify an image file.
	 */
	protected String productType;

	protected int sizeType;

	protected int geometryType;
	
	protected int projectionType;

	
	
	/**
	 * The rest of the parameters will be set to NONE.
	 * 
	 * @param productType
	 */
	public ImagePreferenceIdentifier(String productType)
	{
		// size none, geometry none, projection none
		this(productType, 2, 
				-1, 0);
	}

	/**
	 * The rest of the parameters will be set to NONE.
	 * 
	 * @param productType
	 * @param sizeType
	 *            0 full, 1 thumb, otherwise none
	 */
	public ImagePreferenceIdentifier(String productType, int sizeType)
	{
		// A geometry of -1 falls into the "none" branch of both hashCode and toString.
		this(productType, sizeType, 
				-1);
	}

	/**
	 * The rest of the parameters will be set to NONE.
	 * 
	 * @param productType
	 * @param sizeType
	 *            0 full, 1 thumb, otherwise none
	 * @param geometryType
	 *            geometry code, -1 for none
	 */
	public ImagePreferenceIdentifier(String productType, int sizeType, 
			int geometryType)
	{
		// A projection of 0 matches no named case, so it hashes with 47 and prints PROJNONE.
		this(productType, sizeType, 
				geometryType, 0);
	}

	/** @param productType */
	public ImagePreferenceIdentifier(String productType, int sizeType, 
			int geometryType, int projectionType)
	{
		this.productType =  productType;
		this.sizeType = sizeType;
		this.geometryType = geometryType;
		this.projectionType = projectionType;
	}

	

	public String getProductType()
	{
		return productType;
	}
	
	public int getSizeType()
	{
		return sizeType;
	}
	
	public int getGeometryType()
	{
		return geometryType;
	}
	
	public int getProjectionType()
	{
		return projectionType;
	}
	

	/**
	 * Fast identity hash over the product type, size, geometry and
	 * projection codes.
	 */
	@Override
	public int hashCode()
	{
		// The hash is a product of the product type's hash and one prime per field, with int
		// overflow wrapping. For example, a null product type with size 0, geometry 2 and
		// projection 1 gives 3 * 11 * 29 * 19 = 18183.
		int hash = 3;
		if (productType != null)
		{
			hash = hash * productType.hashCode();
		}

		// Unnamed codes share a branch, so size 2 and size 5 hash alike. equals still tells them
		// apart.
		if (sizeType == 0)
		{
			hash *= 11;
		}
		else if (sizeType == 1)
			{
			hash *= 13;
		}
		else
		{
			hash *= 17;
		}

		if (geometryType == 0)
		{
			hash *= 19;
		}
		else if (geometryType == 1)
		{
			hash *= 23;
		}
		else if (geometryType == 2)
		{
			hash *= 29;
		}
		else
		{
			hash *= 31;
		}

		// These primes overlap those used for geometry. That only causes collisions, which equals
		// resolves.
		if (projectionType == 1)
		{
			hash *= 19;
		}
		else if (projectionType == 7)
		{
			hash *= 23;
		}
		else if (projectionType == 3)
		{
			hash *= 29;
		}
		else if (projectionType == 2)
		{
			hash *= 31;
		}
		else if (projectionType == 4)
		{
			hash *= 37;
		}
		else if (projectionType == 5)
		{
			hash *= 41;
		}
		else if (projectionType == 6)
		{
			hash *= 43;
		}
		else if (projectionType == 8)
		{
			hash *= 53;
		}
		else
		{
			hash *= 47;
		}
		
		return hash;
	}

	
	@Override
	public boolean equals(Object obj)
	{
		// instanceof is false for null, so a null argument returns false here.
		if ( ! (obj instanceof ImagePreferenceIdentifier)){
			// class problems
			return false;
		}

		ImagePreferenceIdentifier gid = (ImagePreferenceIdentifier) obj;

		if (this.geometryType != gid.geometryType){
			return false;
		}

		if (this.sizeType != gid.sizeType){
			return false;
		}

		if (this.projectionType != gid.projectionType){
			return false;
		}

		// Two null product types count as equal.
		if ((productType == null) &&(gid.productType == null))
		{
			return true;
		}
		else if ((productType != null)
				&& productType.equals(gid.productType))
		{
			return true;
		}

		return false;
	}


    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer("PrefId").append("[");
        buff.append(productType);
        buff.append(";");
        switch (sizeType){
            case 0:
                buff.append("FULL");
                break;
            case 1:
                buff.append("THUMB");
                break;
            default:
                buff.append("SIZENONE");
        }

        buff.append(";");
        switch (geometryType){
            // Codes 0 and 1 both print NOMINAL, although they compare and hash differently.
            case 0:
                buff.append("NOMINAL");
                break;
            case 1:
                buff.append("NOMINAL");
                break;
            case 2:
                buff.append("ACTUAL");
                break;
            default:
                buff.append("GEONONE");
        }

        buff.append(";");
        switch (projectionType)
        {
        case 1:
            buff.append("CYLINDRICAL");
            break;
        case 7:
            buff.append("PERSPECTIVE");
            break;
        case 3:
            buff.append("CYLINDRICALPERSPECTIVE");
            break;
        case 2:
            buff.append("POLAR");
            break;
        case 4:
            buff.append("ORTHOGRAPHIC");
            break;
        case 5:
            buff.append("ORTHORECTIFIED");
            break;
        case 6:
            buff.append("VERTICAL");
            break;
        case 8:
            buff.append("SINUSOIDAL");
            break;
        default:
            buff.append("PROJNONE");
        }
        
        buff.append("]");

        return buff.toString();
    }
}
