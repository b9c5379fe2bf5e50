package gov.norvora.framework.core.util;

import gov.norvora.library.exception.LTSDefineException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Subclasses decide the stored file name and its folder through the two abstract methods.
 */
abstract public class MultipartFileUtil {
    
	/**
	 * Save multipartFiles into file system.
	 * 
	 * @param paramMap 
	 * 			UI parameter Map which get from fields of sumbmitted form.
	 * @param fileMap
	 * 			UI Files which upload from UI.
	 * @return
	 * 			return UI parameter Map which get from fields of sumbmitted form.
	 * 			
	 *  
	 */
	public Map save(Map paramMap, Map<String,List<MultipartFile>> fileMap) {
		return save(paramMap, fileMap, null);
	  
	}
	/**
	 * Paramater multiparts should be noted
	 * 
	 * @param paramMap 
	 * 			UI parameter Map which get from fields of sumbmitted form.
	 * @param fileMap
	 * 			UI Files which upload from UI.
	 * @param fieldIds field ids from dealing forms whose files may be flagged for deletion.
	 * @return
	 * 			return UI parameter Map which get from fields of sumbmitted form.
	 */
  public Map save(Map paramMap, Map<String,List<MultipartFile>> fileMap,List fieldIds) {
      for(Map.Entry<String, List<MultipartFile>> e:fileMap.entrySet()){
    	  String fieldName = e.getKey();
    	  List<MultipartFile> multipartFile=e.getValue();
    	  String _URI = "";
    	  String _SRCNAME="";
    	  // Only the first file of each field is handled, and only if it is non-empty; an empty
    	  // list throws IndexOutOfBoundsException.
    	  if(multipartFile.get(0).getSize() >0){
  String srcFileName = multipartFile.get(0).getOriginalFilename();
    	  _URI = "_URI"+fieldName;
    	  _SRCNAME="_SRCNAME"+fieldName;
    	  if(paramMap.get(_URI) != null){
      		// An older file is deleted only if its path resolves inside the save folder. On the
      		// first upload of a field there is no older path and nothing to delete.
      		String path = (String)paramMap.get(_URI);
      		File f = new File(path);
      		if(f.exists() && isInSaveFolder(f)){
      			f.delete();
      		}
      	}
    	  
    	  String fullFilePath=getFullSaveFileNameWithPath(getSaveFileName(srcFileName));
    	  try {
			saveFile(multipartFile.get(0).getBytes(),new File(fullFilePath));
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new LTSDefineException(e1);
		}
    	  // Reached only when the file was written; a failed read or write ends the save above.
    	  paramMap.put(_URI, fullFilePath);
    	  paramMap.put(_SRCNAME, srcFileName);
    	  }
      }
      
      if(fieldIds!=null){
    	  for(int i = 0;i<fieldIds.size();i++){
    		  String fieldID = (String)fieldIds.get(i);
    	  
    	  String DELETE_FLAG_= "DELETE_FLAG_"+fieldID;
    	  String _URI = "_URI"+fieldID;
    	  String _SRCNAME="_SRCNAME"+fieldID;
         
    	  // Only the exact string "1" counts as the delete flag; null or any other value is
    	  // ignored.
    	  if("1".equals((paramMap.get(DELETE_FLAG_)==null?"":paramMap.get(DELETE_FLAG_).toString()))){
    		  String path = (String)paramMap.get(_URI);
    		  File delpath = new File(path);
    		  if(delpath.exists() && isInSaveFolder(delpath)){
    			  delpath.delete();
    		  }
    		  // The keys are emptied even if no file was removed.
    		  paramMap.put(_URI, "");
    		  paramMap.put(_SRCNAME, "");
    	  }
    	  }
      }
      
     
      return paramMap;
  }
 
  abstract protected String getSaveFileName(String fileName);
  abstract protected String getFullSaveFileNameWithPath(String fileName);

  /**
   * Compares canonical paths so ".." parts and symbolic links can't escape the save folder. The
   * trailing separator stops "/data/up2" from matching the base "/data/up". Any IOException counts
   * as outside.
   */
  private boolean isInSaveFolder(File file) {
	  try {
		  String base = new File(getFullSaveFileNameWithPath("")).getCanonicalPath();
		  String target = file.getCanonicalPath();
		  String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		  return target.startsWith(prefix);
	  } catch (IOException e) {
		  return false;
	  }
  }
  /**
   * @param raw
   * @param descFile
   */
  public void saveFile(byte[] raw, File descFile){

	    InputStream is		= null;
	    OutputStream os		= null;

	    try{
	      is		= new ByteArrayInputStream(raw);
	      os		= new FileOutputStream(descFile);
			
	      // Copies in 16 KB chunks until read returns -1.
	      byte[] buf		= new byte[1024*16];
	      int pos		= 0;

	      while((pos =is.read(buf)) != -1){
	        os.write(buf, 0, pos);
	      }
	      os.flush();
	    }catch(Exception e){
	      e.printStackTrace();
	      throw new LTSDefineException(e);
	    }finally{
	      // Each stream is closed in its own try, so a failure closing one still lets the other
	      // close.
	      try{
	        if(is !=null){
	          is.close();
	        }
	      }catch(Exception ie){}
	      try{
	        if(os != null){
	          os.close();
	        }
	      }catch(Exception oe){}
	    }  
	  }
}
