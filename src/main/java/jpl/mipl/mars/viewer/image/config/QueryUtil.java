/*
 * Answers listing questions about namespaces, product types and image types by reading an
 * ImageConfiguration and the ImageTypeLookup it supplies. The lookup is fetched once in the
 * constructor. The per-namespace methods go through that namespace's ProductContext and match its
 * product names against image type ids.
 */
package jpl.mipl.mars.viewer.image.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class QueryUtil {

	ImageConfiguration imageConfig;
	
	ImageTypeLookup imageLookup;
	
	public QueryUtil(ImageConfiguration imageConfig) {
		super();
		this.imageConfig =imageConfig;
		this.imageLookup = this.imageConfig.getImageLookup();
	}
	
	public String[] getImageTypeIds(){
		return imageLookup.getImageIds();
	}
	
	public String[] getImageTypeNames(){
		return imageLookup.getImageNames();
	}
	
	public String[] getMissionNamespaces(){
		return imageConfig.getMissionNamespaces();
	}
	
	/**
	 * Returns an empty array, never null, when the namespace has no product context.
	 */
	public String[] getProductTypes(String namespace){
		String[] result = new String[0];
		ProductContext productContext = imageConfig.getProductContext(namespace);
		if(productContext != null){
			result = productContext.getProductNames();
		}
		return result;
	}
	
	/**
	 * Unlike getProductTypes, the context is not null-checked, so the namespace must have one.
	 * imageType must be non-null because it is the receiver of equalsIgnoreCase. Matching ignores
	 * case, so an image type given as abc matches a product mapped to ABC.
	 */
	public String[] getProductTypesForImageType(String namespace,String imageType){
		String[] result = new String[0];
		
		ProductContext productContext = imageConfig.getProductContext(namespace);
		String[] productTypes = productContext.getProductNames();
		List<String> productTypeList = new ArrayList<String>();
		for(String pt: productTypes){
			String imId = productContext.getImageId(pt);
			if(imageType.equalsIgnoreCase(imId)){
				if(!productTypeList.contains(pt)){
					productTypeList.add(pt);
				}
			}
		}
		
		return result = productTypeList.toArray(new String[0]);
	}
	
	/**
	 * Groups the namespace's product types by image type id; for example, products P1 and P2
	 * mapped to id X give {X=[P1, P2]}. The namespace must have a context, and every product must
	 * map to a non-null id because Hashtable rejects null keys.
	 */
	public Map<String,List<String>> getProductTypesForAllImageTypes(String namespace){
		Map<String, List<String>> result = null;
		
		ProductContext productContext = imageConfig.getProductContext(namespace);
		String[] productTypes = productContext.getProductNames();
		result = new Hashtable<String, List<String>>();
		for(String pt: productTypes){
			String imId = productContext.getImageId(pt);
			List<String> imageTypes = result.get(imId);
			if(imageTypes == null){
				imageTypes = new ArrayList<String>();
				result.put(imId, imageTypes);
			}
			if(!imageTypes.contains(pt)){
				imageTypes.add(pt);
			}
			
		}
		
		return result;
	}
	
	protected String[] collectionToStringArray(Collection<String> collection){
		return collection.toArray(new String[0]);
	}
}
