/*
 * Property-backed model holding the ContentDataNodeExtractor and the RdrImageContent whose data is
 * read. The constructor writes a new extractor straight into the inherited options map and removes
 * any source-content entry, so no content is set until setSourceContent is called. Getters cast
 * whatever is stored under each key.
 */
package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.util.ContentDataNodeExtractor;

public class ImageDataModel extends PropertyManagerImpl{
    
    public static final String OPTION_DATA_EXTRACTOR = 
        "image_data_dn_model_extractor";
    
    public static final String OPTION_SOURCE_CONTENT = 
        "image_data_dn_model_sourceContent";
       
    
    public ImageDataModel(){
        super();
        
        _optionsMap.put(OPTION_DATA_EXTRACTOR, 
                new ContentDataNodeExtractor());
        
        _optionsMap.remove(OPTION_SOURCE_CONTENT);        
    }
    
    public void setExtractor(ContentDataNodeExtractor extractor){
        setProperty(OPTION_DATA_EXTRACTOR, extractor);
    }
    
    public ContentDataNodeExtractor getExtractor(){
      return (ContentDataNodeExtractor) getProperty(OPTION_DATA_EXTRACTOR);
    }
  
    public void setSourceContent(RdrImageContent content){
        setProperty(OPTION_SOURCE_CONTENT, content);      
    }
    
    public RdrImageContent getSourceContent(){
        return (RdrImageContent) getProperty(OPTION_SOURCE_CONTENT);
    }
}
