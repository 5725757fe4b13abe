package jpl.mipl.mars.viewer.image.config;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ImageConfiguration class provides a contextual lookup scheme to get the
 * equivalent image name per mission namespace. 
 * 
 * The configuration involves 3 main sets of information, including (a) 
 * a list of mission namespaces each being associated with a context id, 
 * (b) a list of product contexts by context id, each being a set which 
 * contains each entry of (product type, image id) tuple, (c) a list of
 * image types which contains a collection of image (id, label, description)
 * data. 
 * 
 * You can find the associated image for a {@code productType} in a specific 
 * {@code missionNamespace} by following the chain of:
 *   (1) missionName -> {@code contextID} -> productContext which is then
 *       a map between (productType -> imageId) -> ImageTypeEntry which is the
 *       list of available image ids.
 * 
 * The lookup is performed via:
 *    String getImageTypeId(missionName, productType) 
 * (NOT YET VERIFIED) The following rule should be enforced for each context: 
 * 1) all productTypes in mission namespace must be in the product context. 
 * 2) all productTypes in mission namespace must be bound to an image id. 
 * 3) All image id's associated with the product type must link in with an 
 * imageTypeID in the list of available image types.
 * 
 */
public class ImageConfiguration {
	/**
	 * Only the first separator splits, so "a:b:c" gives namespace "a" and product type "b:c".
	 */
	public final static String SEPARATOR=":";
	protected String title;
	protected String version;
	
	/**
	 * Enable the getProductContext to provide a unique wrapper product context
	 * when a product context query involves multiple mission namespace which themselves
	 * have differing product contexts. Either a non-ProductContextWrapper does not know
	 * about all the possible products, or the resolver must split the query into individual
	 * ProductContext queries and then aggregate the responses.
	 */
	boolean wrapMultipleContextsAsOne = true; 
	
	/**
	 * Get the contextId associated with a mission. Note that an implied context
	 * mapping can be inferred from the mission namespace, name or datatype.
	 * Thus, missions such as Mex should map to a common context, but this is 
	 * not a requirement.
	 */
	protected Map<String, String> _missionIdToContextIdMap; // -> key is: name of flight mission (e.g., mgs)
	
	/**
	 * Get the image id for a product of a given product type as part of
	 * a specific mission namespace+productName context.
	 * 
	 * key=contextId(e.g., my mission or datatype)
	 * value= ProductContext
	 */
	protected Map<String, ProductContext> _contextIdToProductsMap;
	
	/**
	 * Collection of all possible image types.
	 */
	protected ImageTypeLookup _imageLookup;
	

	public ImageConfiguration() {
		init();
	}
	protected void init() {
		// Hashtable rejects null keys and values, which is why a null context id unbinds a
		// namespace instead of being stored.
		_missionIdToContextIdMap = new Hashtable<String, String>();
		_contextIdToProductsMap = new Hashtable<String, ProductContext>();
		_imageLookup = new ImageTypeLookup();
	}

	/**
	 * Add a given product context to the configuration.
	 * @param productContext - ProductContext object.
	 * <b>Note:</b> the product context does not need to have an explicit mapping 
	 * to a mission namespace.
	 */
	public void addProductContext(ProductContext productContext)
	{
		String id = productContext.getId();
		// A context with an id already present replaces the earlier one, and namespaces bound to
		// that id then resolve to the new context.
		_contextIdToProductsMap.put(id, productContext);
	}
	
	/**
	 * Add the given product context and associate the given mission namespace with it.
	 * @param missionNamespace
	 * @param productContext
	 * @throws ImageTypeLookupException
	 */
	public void setMissionNamespace(String missionNamespace, ProductContext productContext) 
			throws ImageTypeLookupException
	{
		// Null arguments are ignored and nothing is added.
		if (missionNamespace == null || productContext == null) {
			return;
		}

		addProductContext(productContext);
		setMissionNamespace(missionNamespace, productContext.getId());
	}

	/**
	 * Set the given mission namespace to be associated with a given productContext Id.
	 * @param missionNamespace
	 * @param contextId
	 * @throws ImageTypeLookupException
	 *    exception
	 *    <ul>
	 *      <li>If contextID != null and the associated product context was not previously
	 *          added</li> 
	 *       </ul>
	 */
	public void setMissionNamespace(String missionNamespace, String contextId) 
			throws ImageTypeLookupException
	{
		if (missionNamespace == null) return;
		
		// Checked before any change, so a failure leaves the existing binding untouched.
		if (contextId != null && !_contextIdToProductsMap.containsKey(contextId)) {
			throw new ImageTypeLookupException("Product context '" + contextId + "' not found" , 1);
		}
		
		if (contextId != null) {
			_missionIdToContextIdMap.put(missionNamespace, contextId);
		} else {
			_missionIdToContextIdMap.remove(missionNamespace);
		}	
	}

	
	/**
	 * Set the image lookup object (which contains all the defined images used by
	 * all products).
	 *  @param lookup - ImageTypeLookup object, which contains the dictionary of
	 *      all images types 
	 */
	public void setImageLookup(ImageTypeLookup lookup)
	{
		_imageLookup = lookup;
	}
	
	/**
	 * Get the ImageTypeLookup object, which contains a dictionary of all 
	 * image types.
	 */
	public ImageTypeLookup getImageLookup()
	{
		return(_imageLookup);
	}
	
	/**
	 * Add an individual image type entry to the configuration.
	 * @param entry - ImageTypeEntry object.
	 */
	public void addImageTypeEntry(ImageTypeEntry entry)
	{
		// With the lookup set to null, entries are dropped without notice.
		if (_imageLookup != null) {
			_imageLookup.addImage (entry);
		}
	}

	
	/**
	 * Get the ImageTypeId given the missionNamespace and productType.
	 * The query is performed by (1) getting the productContext associated with the missonNamespace and 
	 * then looking up the imageTypeId given the productType.
	 * 
	 * @param missionNamespace -  the name of the flight mission or a composite
	 *  separated by commas.
	 * @param productType -there are two legal options (a) A combination of a product type and 
	 *  specific namespace (separated by ':') used to find individual product context without having
	 *  to resort to other searches or mission namespace, or (b) anything. 
	 *  
	 */
	public String getImageTypeId(String missionNamespace, String productType)
		throws ImageTypeLookupException
	{

		String imageTypeId = null;
		
		if (missionNamespace != null) {
			// Namespaces are tried in order, and the first one yielding an id wins.
			String[] mNamespaces = ImageConfiguration.split(missionNamespace);
			
			for (int i=0; i < mNamespaces.length && imageTypeId  == null; i++) {
				String mNamespace = mNamespaces[i];
					
				// get the product context
				String contextId = _missionIdToContextIdMap.get(mNamespace);
				
				// An unmapped namespace gives a null context id, which throws here even if a later
				// namespace in the list would match.
				String id = getImageIdForContext(contextId, productType);
				if (id != null) {
					imageTypeId = id;
				}
			}
		} else {
			// productType contains a mission namespace (e.g., 'cassini:product type')
			if (productType.contains(SEPARATOR)) {
				
				// look for the first occurence of separator
				int i= productType.indexOf(SEPARATOR);
				
				// A separator at the very start or end means no split and a null result; for
				// example ":X" and "X:" both return null.
				if (i != 0 && i != productType.length()-1) {
					String productTypeNamespace = productType.substring(0, i);
					String actualProductType = productType.substring(i+1);
					// Recurses with a non-null namespace, which may itself be a comma list.
					imageTypeId = getImageTypeId(productTypeNamespace, actualProductType);
				} 
				
				
			}	else {			
				// no mission namespace, no ":" in the product type ...
				// Find it by seeing which productContext supports this name
				List<String> contextIds = new ArrayList<String>();
				
				// Every registered context is scanned, including wrapper contexts cached by
				// getProductContext.
				for (String cId: _contextIdToProductsMap.keySet()) {
					ProductContext productContext = _contextIdToProductsMap.get(cId);		
					String id = productContext.getImageId(productType);
					
					if (id != null) {
						contextIds.add(cId);
					}
				} 		

				if (contextIds.isEmpty()) {
					imageTypeId = null;
				} else if (contextIds.size() == 1) {
					// unique match
					String cid = contextIds.get(0);
					imageTypeId = getImageIdForContext(cid, productType);	
					
				} else {
					// ambiguous case -- need to then see if the context map to separate missions....
					// First, find all the mission namespaces as associated with the product contexts
					List<String> mNamespaceList = new ArrayList<String>();
					// Used only for the error message; a context bound to no namespace contributes
					// no name.
					for (String mNamespace: _missionIdToContextIdMap.keySet()) {
						String cId = _missionIdToContextIdMap.get(mNamespace);
						if (cId != null && contextIds.contains(cId)) {
							mNamespaceList.add(mNamespace);
						}
					}
					

					// check if there's a common id for all the contexts, always resolve if so
					boolean allSame = true;
					// Never null, because context 0 was listed only for a non-null id.
					String firstId = getImageIdForContext(contextIds.get(0), productType);
					for (int i=1; allSame && i < contextIds.size(); i++) {
						String aId = getImageIdForContext(contextIds.get(i), productType);
						if ( ! firstId.equals(aId)) {
							allSame = false;
						}
					}
					
					// Contexts that agree on one id are not ambiguous; for example, two contexts
					// both mapping the type to "rgb" return "rgb".
					if (allSame) {
						return firstId;
					}
					
					
					// first, concatenate the list of mission namespaces
					String missionStr = "";
					Iterator<String> iterator = mNamespaceList.iterator();
					while (iterator.hasNext()) {
						missionStr = missionStr + iterator.next().toString() + " ,";
					}
					// Strips the trailing " ,", so "mgs ,mex ," becomes "mgs ,mex".
					if (missionStr.length() >= 2) {
						missionStr = missionStr.substring(0, missionStr.length()-2);
					}
					throw new ImageTypeLookupException("Ambiguous lookup for productType '" + 
							productType + "', " + 
							"multiple matches: " + missionStr , mNamespaceList);
				}
			}
		}
		
		return(imageTypeId);
	}
	
	/**
	 * For a given productType and productContext (i.e., a mission name or aggregation
	 * of multiple mission names), get the corresponding image Id.
	 * @param productContextId - ID of ProductContext registered with the configuration (versus
	 * 	   a MissionNamespace) (each ProductContext has an ID)
	 * @param productType
	 * @return the ID of the image associated with the given product type in a given
	 *  ProductContext.
	 * @throws ImageTypeLookupException 
	 * 	<ul>
	 *    <li>If the context id not provided or cannot be found.</li>
	 *   </ul>
	 */
	public String getImageIdForContext(String productContextId, String productType) 
	 throws ImageTypeLookupException
	{
		// A null or unknown id throws, while a known context without the type returns null.
		if (productContextId == null) {
			throw new ImageTypeLookupException("Null cannot be used as product context id.", 1);
		}
		
		String imageTypeId = null;
		
		// get the product context
		ProductContext productContext = _contextIdToProductsMap.get(productContextId);
		if (productContext == null) {
			throw new ImageTypeLookupException("Product context id '" + productContextId + "' not found." , 1);
		}
		
		// look up corresponding image id in product context
		imageTypeId = productContext.getImageId(productType);
		return(imageTypeId);
	}
	
	
	/**
	 * Split a comma-delimited string of individual mission names.
	 */
	public static String[] split(String values) {
		String[] contexts = new String[0];
		// Parts are not trimmed, so "mgs, mex" yields " mex", which matches no key. String.split
		// also drops trailing empty parts, so "mgs," yields just "mgs".
		if (values.contains(",")) {
			contexts = values.split(",");
		} else {
			contexts = new String[] { values };
		}
		return contexts;
	}
	
	
	/**
	 * Set the title for the image configuration
	 * @param v
	 */
	public void setTitle (String v) {title = v;}
	
	/**
	 * Get the title for the image configuration
	 */
	public String getTitle () {return title;}

	/**
	 * Set the string representation of the ImageConfiguration version.
	 * @param v
	 */
	public void setVersion (String v) {version = v;}

	/**
	 * Get the string representation of the ImageConfiguration version.
	 */
	public String getVersion () {return version;}
	
	
	/**
	 * Get the list of mission namespaces that are supported by the configuration.
	 */
	public String[] getMissionNamespaces()
	{
        String[] contexts = new String[0];
        return(  _missionIdToContextIdMap.keySet().toArray(contexts));   
	}
	
	
	/**
	 * Get the product context for a mission namespace. For a comma-separated list
	 * of namespaces, a wrapper context combining them is created and cached.
	 * 
	 * @param missionNamespace
	 */
	public ProductContext getProductContext (String missionNamespace)  {
		
		if (missionNamespace == null) return(null);
		
		String[] contexts = ImageConfiguration.split(missionNamespace);
		
		
		// if more than one context, compute the union 
		if (contexts.length > 1) {
			if (wrapMultipleContextsAsOne) {
				// fudge a unique product context ID
				String newCtxName = "__" +  missionNamespace +"__";
				
				ProductContext newContext = _contextIdToProductsMap.get(newCtxName);
				
				// Built only once per list string. Contexts bound to these namespaces later are
				// not reflected in a wrapper that is already cached.
				if ( newContext == null) {
					// wrapper will take care of all the details 
					ProductContextWrapper wrapper = new ProductContextWrapper(newCtxName);
					
					for (int i=0; i < contexts.length; i++) {
						// Each part is resolved as a single name. Unmapped names are skipped, so a
						// wrapper may hold fewer contexts than names, or none.
						ProductContext someProductContext = getProductContext(contexts[i]);
						
						if (someProductContext != null) {
							wrapper.addProductContext(someProductContext);
						}						
					}
					_contextIdToProductsMap.put(wrapper.getId(), wrapper);
					newContext = wrapper ;
				}
				return(newContext);
			} else {
				// unsupported for now
				return(null);
			}
		} else {
			
			// only need one
			String ctxName = missionNamespace;		
			
			ProductContext productContext = null;
			String productContextId = _missionIdToContextIdMap.get(ctxName);
			
			if (productContextId != null) {
				// get the actual product context
				productContext = _contextIdToProductsMap.get(productContextId);
			}
			return(productContext);
		}
	}
	
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName()).append("[\n");
		sb.append("Title= ").append(this.title).append(";Version=").append(this.version);
		// Requires a non-null image lookup.
		sb.append("\nImageInfo = ").append(_imageLookup.toString());
		// get the list of missions
	    String[] dbNamespaces = getMissionNamespaces();
	    sb.append("\nMissions = ");
	    for (int i = 0; i < dbNamespaces.length; i++) {
	    	 sb.append(dbNamespaces[i]).append(" ");
	    }
	    sb.append("\n]");
		return(sb.toString());
	}
	
	/**
	 * Dump the image configuration to a stream.
	 */
	public void testDump(OutputStream ofStream) 
		throws IOException
	{
	   String imageConfigStr = this.toString();
	   // Encodes with the platform default charset.
	   ofStream.write(imageConfigStr.getBytes());	
	}

	
	/**
	 * For a given mission namespace and product type, get the corresponding 
	 * product description if defined by the ProductContext, otherwise the
	 * description of the associated image type.
	 * @param missionId
	 * @param productType
	 */
	public String getProductDescription(String missionId, String productType)   
			throws ImageTypeLookupException
	{
		String productDescription = null;
		if (missionId == null) {
			throw new ImageTypeLookupException("Null cannot be used as product mission namespace.", 1);
		}
		
		String[] mNamespaces = ImageConfiguration.split(missionId);
		
		for (int i=0; i < mNamespaces.length && productDescription  == null; i++) {
			String mNamespace = mNamespaces[i];
				
			// get the product context
			String contextId = _missionIdToContextIdMap.get(mNamespace);
			// Unlike the lookup by type, an unmapped namespace always throws, even before later
			// namespaces in the list are tried.
			if (contextId == null) {
				throw new ImageTypeLookupException("No context is assocaited with mission namespace " + mNamespace , 1);
			}
			
			// look up the corresponding product context
			ProductContext productContext = _contextIdToProductsMap.get(contextId);
			if (productContext == null) {
				throw new ImageTypeLookupException("Product context id '" + contextId + "' not found." , 1);
			}
	
			productDescription = productContext.getProductDescription(productType);
			
			// An empty product description counts as missing and falls back to the description of
			// the image type.
			if (productDescription == null || productDescription.isEmpty()) {
				String imageTypeId  = productContext.getImageId(productType);
				
				ImageTypeLookup imageTypeLookup = this.getImageLookup();
				
				if (imageTypeLookup != null) {
					productDescription = imageTypeLookup.getImageDescription(imageTypeId);
				} 
			}
		}
		
		return(productDescription);
	}
	
}
