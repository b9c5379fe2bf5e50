package gov.norvora.framework.web.support;

import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.library.exception.LTSDefineException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 上传文件的包装类
 * @see org.apache.commons.io.FileUtils
 */

public class UploadFile{
	private String orgName;
	private long rowSize;
	private File uploadFile;
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("orgName:[").append(this.orgName).append("]");
		sb.append("rowSize:[").append(this.rowSize).append("]");
		sb.append("uploadFile:[").append(this.uploadFile).append("]");
		return sb.toString();
	}
	

	/**
	 * 上传文件的源文件名
	 * @return 上传文件的源文件名
	 */
	public String getOrgName() {
		return orgName;
	}

	/**
	 * @param orgName 上传文件的源文件名
	 */
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * Returns the text after the last dot. For "a.tar.gz" the result is "gz"; for "readme" it is
	 * "". For "name." the result is "name", because split drops trailing empty strings.
	 */
	public String getSrcExtName() {
		if(orgName == null){
			return "";
		}else{
			String[] ext = orgName.split("\\.");
			if(ext.length==1){
				// 无后缀
				return "";
			}
			return ext[ext.length - 1];
		}
	}

	/**
	 * 上传文件的大小
	 * @return 上传的文件的大小
	 */
	public long getRowSize() {
		return rowSize;
	}

	/**
	 * @param rowSize 上传文件的大小
	 */
	public void setRowSize(long rowSize) {
		this.rowSize = rowSize;
	}

	/**
	 * 上传到文件对像
	 * @return 上传到文件对像
	 */
	public File getUploadFile() {
		return uploadFile;
	}

	/**
	 * @param uploadFile 上传的文件
	 */
	public void setUploadFile(File uploadFile) {
		this.uploadFile = uploadFile;
	}

	// copy file method

	/**
	 * 参考 <code>FileUtils.copyFile(File srcFile, File destFile)</code> 方法
	 */
	public void copyFile(File destFile) {
		// Every copy and move below logs an IOException at debug level and passes it on as an
		// LTSDefineException, so callers learn that the file was not copied or moved; delete only
		// logs it.
		try {
			FileUtils.copyFile(uploadFile, destFile);
		} catch (IOException e) {
			LoggerUtil.debug(this.getClass(), " ### UploadFile:copyFile field! ### ", e);
			throw new LTSDefineException(e);
		}
	}

	/**
	 * 参考 <code>FileUtils.copyFileToDirectory(File src, File destDir)</code> 方法
	 */
	public void copyFileToDirectory(File destDir, boolean preserveFileDate) {
		try {
			FileUtils.copyFileToDirectory(uploadFile, destDir, preserveFileDate);
		} catch (IOException e) {
			LoggerUtil.debug(this.getClass(), " ### UploadFile:copyFileToDirectory field! ### ", e);
			throw new LTSDefineException(e);
		}
	}

	/**
	 * 参考 <code>FileUtils.moveFile(File src, File dest)</code> 方法
	 */
	public void moveFile(File destFile) {
		try {
			FileUtils.moveFile(uploadFile, destFile);
		} catch (IOException e) {
			LoggerUtil.debug(this.getClass(), " ### UploadFile:moveFile field! ### ", e);
			throw new LTSDefineException(e);
		}
	}

	/**
	 * 参考 <code>FileUtils.moveFileToDirectory(File srcFile, File destDir, boolean createDestDir)</code> 
	 * 方法
	 * 
	 */
	public void moveFileToDirectory(File destDir, boolean createDestDir) {
		try {
			FileUtils.moveFileToDirectory(uploadFile, destDir, createDestDir);
		} catch (IOException e) {
			LoggerUtil.debug(this.getClass(), " ### UploadFile:moveFileToDirectory field! ### ", e);
			throw new LTSDefineException(e);
		}
	}

	/**
	 * 参考 <code>FileUtils.forceDelete(File file)</code> 方法
	 */
	public void delete() {
		try {
			// Deletes directories recursively, and fails if the file does not exist.
			FileUtils.forceDelete(uploadFile);
		} catch (IOException e) {
			LoggerUtil.debug(this.getClass(), " ### UploadFile:delete field! ### ", e);
		}
	}
}
