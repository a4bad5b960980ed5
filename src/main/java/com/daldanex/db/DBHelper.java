/*
 * Gives the rest of the program one shared access point to the database through MyBatis. A
 * singleton holds a session factory built from the classpath file Configuration.xml and a single
 * SqlSession that getSession opens on first use and every method reuses. Reads call named mapped
 * statements, and most of them print the exception and return null on failure. Writes set a JDBC
 * savepoint on the session's connection and run their statements, then either commit at once
 * through commit or go through commitIfNeeded, which counts calls and commits only once the count
 * reaches the limit; a failure rolls back to the savepoint. Image paths pass through
 * getRelativePath before they are stored.
 */
package com.daldanex.db;

import com.daldanex.model.BackupMaster;
import com.daldanex.model.Catalog;
import com.daldanex.model.Folder;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.log4j.Logger;

public class DBHelper {
	private static final Logger LOGGER = Logger.getLogger(DBHelper.class);
	/**
	 * Created when the class loads, so Configuration.xml is read then, before any caller asks for
	 * the instance.
	 */
	private static DBHelper instance = new DBHelper();
	private SqlSessionFactory sqlMapper;
	/**
	 * Shared by every method and by all callers of the singleton; the shown code never closes or
	 * replaces it, so batched writes stay pending on it until some commit.
	 */
	private SqlSession currentSession = null;

	/**
	 * Incremented by each commitIfNeeded call and never reset, so after the fifteenth such call
	 * every later one commits too.
	 */
	int numOfUncommitedCalls = 0;
	/**
	 * Call count at which commitIfNeeded starts committing.
	 */
	private static int MAX_NUM_OF_UNCOMMITTED_CALLS = 15;

	/**
	 * If the resource cannot be read, the trace is printed and reader is still null when it is
	 * passed to build.
	 */
	private DBHelper() {
		String resource = "Configuration.xml";
		Reader reader = null;
		try { 
			reader = Resources.getResourceAsReader(resource);
		} catch (IOException e) {
			e.printStackTrace();
		}
		sqlMapper = new SqlSessionFactoryBuilder().build(reader);

	}

	public static DBHelper getInstance() {
		return instance;
	}

	/**
	 * Returns null rather than an empty list when the query throws, so callers must check for
	 * null.
	 */
	public List<Folder> getallImportedFolders() {
		try {
			return getSession().selectList("selectAllImportedFolder");
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * MyBatis's no-argument openSession does not auto-commit, which is what lets the savepoints
	 * and delayed commits elsewhere group writes together.
	 */
	private SqlSession getSession() {
		if (currentSession == null) {
			currentSession = sqlMapper.openSession();
		}
		return currentSession;
	}
	
	public List<Photograph> getAllPhotographsOfFolder(Long folderId) {
		// Wraps the two-argument form, which leaves rejected images out, and logs the time taken;
		// nanoseconds go through integer division by 1,000,000, so 2,700,000 ns logs as 2 ms.
		long sTime = System.nanoTime();
		List<Photograph> result = getAllPhotographsOfFolder(folderId, false);
		long eTime = System.nanoTime();
		long timeDifference = (eTime - sTime);
		LOGGER.info("DBHelper.getAllPhotographsOfFolder() finished in "+timeDifference/(1000000) + " ms");
		return result;
	}

	public List<Photograph> getAllPhotographsOfFolder(Long folderId,boolean includeRejected) {
		try {
			// The flag only picks between two mapped statements that take the same folder id.
			if(includeRejected)
				return getSession().selectList("selectAllImagesForFolderIncludeRejected",folderId);
			else
				return getSession().selectList("selectAllImagesForFolder",folderId);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}

	}

	/**
	 * Removes catalog links first, then the folder's images, then the folder row, and commits once
	 * at the end. A failure undoes all three.
	 */
	public void deleteFolder(Long folderId) {
		Savepoint savepoint = null;
		try {
			savepoint = setSavepoint();
			getSession().delete("deleteAssociationFromCatalog", folderId);
			getSession().delete("deleteAllImagesFromFolder", folderId);
			getSession().delete("deleteFolder", folderId);
			// commit commits the whole shared session, so writes that other methods left pending
			// through commitIfNeeded are committed here as well.
			commit();
		} catch (Exception exception) {
			exception.printStackTrace();		
			rollback(savepoint);
		}

	}

	/**
	 * Same pattern as deleteFolder for one image: the catalog link goes before the image row, and
	 * the immediate commit also sends any pending batched writes.
	 */
	public void deleteImage(Long imgId) {
		Savepoint savepoint = null;
		try {
			savepoint = setSavepoint();
			getSession().delete("deleteImageAssociationFromCatalog", imgId);
			getSession().delete("deleteImage", imgId);
			commit();
		} catch (Exception exception) {
			exception.printStackTrace();
			rollback(savepoint);
		}

	}

	public List<Photograph> selectAllImagesForFolderWithRating(Long folderId, int ratingValue) {
		try {
			// The map keys must match the parameter names used in the mapped statement.
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("folderId", folderId);
			tempHashMap.put("ratingValue", ratingValue);
			return getSession().selectList("selectAllImagesForFolderWithRating", tempHashMap);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}

	}

	public List<Photograph> getAllPhotographsOfCatalog(Long catalogId) {
		try {
			return getSession().selectList("selectAllImagesForCatalog", catalogId);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	public Photograph selectImage(Long selectedImageId) {
		try {
			// selectOne yields null when no row matches; when MyBatis throws, as it does for more
			// than one row, the trace is printed and null is returned too.
			return getSession().selectOne("selectImage", selectedImageId);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends flagValue -1 with every rating change and commits through the session at once rather
	 * than waiting for the batch.
	 */
	public void changeRating(Long imgId, int newRating) {
		SqlSession session = getSession();
		Savepoint savepoint = null;
		try {
			savepoint = setSavepoint();
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("ratingValue", newRating);
			tempHashMap.put("flagValue", -1);
			tempHashMap.put("photoId", imgId);
			session.update("changeRating", tempHashMap);
			session.commit();
		} catch (Exception exception) {
			exception.printStackTrace();
			rollback(savepoint);
		}
	}

	/**
	 * The given photograph's paths are converted in place before the insert, so the caller's
	 * object holds the stored form afterwards; the commit is batched.
	 */
	public void savePhotographs(Photograph photograph) {
		SqlSession session = getSession();
		Photograph imgObj = convertFromAbsoluteToRelativePath(photograph);
		Savepoint savepoint = null;
		try {
			savepoint = setSavepoint();
			session.insert("addPhotograph", imgObj);
			commitIfNeeded();
		} catch (Exception exception) {  
			exception.printStackTrace();
			rollback(savepoint);
		}
	}

	/**
	 * Changes and returns the same object rather than a copy; the preview path is converted only
	 * when it is set.
	 */
	private Photograph convertFromAbsoluteToRelativePath(Photograph img) {
		img.setRawFilePath(getRelativePath(img.getRawFilePath()));
		img.setThumbnailPath(getRelativePath(img.getThumbnailPath()));
		if (img.getPreviewImagePath() != null)
			img.setPreviewImagePath(getRelativePath(img.getPreviewImagePath()));
		return img;
	}

	
	
	/**
	 * Keeps everything from the first "/./" on except its leading slash, so "/lib/./x/a.jpg" gives
	 * "./x/a.jpg"; a path without "/./" comes back unchanged, and a null path throws inside, is
	 * printed and comes back as null.
	 */
	private String getRelativePath(String absolutePath) { 
		try {
			// only handles '/' as path separator
			int indexOfDot = absolutePath.indexOf("/./");
			if (indexOfDot == -1) 
				return absolutePath; 
			return absolutePath.substring(indexOfDot + 1, absolutePath.length()); 
		} catch (Exception ex) {
			System.err.println(absolutePath);
			ex.printStackTrace();
		}
		return absolutePath;
	}

	
	/**
	 * With the limit at 15, calls one to fourteen only add to the count; call fifteen and every
	 * call after it commit, because the count is not reset.
	 */
	private void commitIfNeeded() {
		numOfUncommitedCalls++;
		if (numOfUncommitedCalls >= MAX_NUM_OF_UNCOMMITTED_CALLS)
			getSession().commit();
	}

	/**
	 * Commits everything pending on the shared session, not only the caller's own statements.
	 */
	public void commit() {
		getSession().commit();
	}

	/**
	 * Marks the shared session's work so far, so that a failed call undoes its own writes alone
	 * and keeps the batched writes before it.
	 */
	private Savepoint setSavepoint() throws SQLException {
		return getSession().getConnection().setSavepoint();
	}

	/**
	 * A failed rollback is printed and swallowed, so callers carry on as if it had worked.
	 */
	private void rollback(Savepoint savepoint) {
		try {
			getSession().getConnection().rollback(savepoint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike most reads here, exceptions from this query reach the caller.
	 */
	public Long getLastInsertedValue() {
		return getSession().selectOne("getLastInsertValue");
	}

	/**
	 * Sends rejected as true with a batched commit; unRejectImage reuses the same statement with
	 * false.
	 */
	public void rejectImage(Long imgId) {
		SqlSession session = getSession();
		Savepoint savepoint = null;
		try {
			savepoint = setSavepoint();
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("photoId", imgId);
			tempHashMap.put("rejected", true);
			session.update("rejectImage", tempHashMap);
			commitIfNeeded();
		} catch (Exception exception) {
			exception.printStackTrace();
			rollback(savepoint);
		}
	}

	/**
	 * Rereads the raw and thumbnail paths and the masterId so the full update keeps them.
	 */
	public void updatePreviewPath(Long imgId, String previewFilePath) {
		// The image must exist: when selectImage returns null, the next line throws
		// NullPointerException.
		Photograph imgObj = selectImage(imgId);
		updatePreviewPath(imgId, previewFilePath,imgObj.getRawFilePath(),imgObj.getThumbnailPath(),imgObj.getMasterId());
	}
	
	
	/**
	 * All three paths are converted to the "./" form; masterId is written as given, and
	 * restoreOriginal passes null. The commit happens at once.
	 */
	public void updatePreviewPath(Long imgId, String previewFilePath,String rawFilePath,String tnailPath,Long masterId ) {
			SqlSession session = getSession();
		Savepoint savepoint = null;
		try {
			savepoint = setSavepoint();
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("photoId", imgId);
			tempHashMap.put("previewPath", getRelativePath(previewFilePath));
			tempHashMap.put("rawFilePath", getRelativePath(rawFilePath));
			tempHashMap.put("tnailPath", getRelativePath(tnailPath));
			tempHashMap.put("masterId",masterId);
			session.update("updatePreviewPath", tempHashMap);
			commit();
		} catch (Exception exception) {
			exception.printStackTrace();
			rollback(savepoint);
		}
	}

	public List<Catalog> getAllCatalogs() {
		try {
			return getSession().selectList("getAllCatalog");
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	public void unRejectImage(Long imgId) {
		SqlSession session = getSession();

		Savepoint savepoint = null;
		try {
			savepoint = setSavepoint();
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("photoId", imgId);
			tempHashMap.put("rejected", false);
			session.update("rejectImage", tempHashMap);
			commitIfNeeded();
		} catch (Exception exception) {
			exception.printStackTrace();
			rollback(savepoint);
		}

	}

	/**
	 * Sends the whole photograph to the rejectSelectImage statement and commits at once.
	 */
	public void updateImage(Photograph selectedImage) {
		SqlSession session = getSession();
		Savepoint savepoint = null;
		try {
			savepoint = setSavepoint();
			session.update("rejectSelectImage", selectedImage);
			commit();
		} catch (Exception exception) {
			exception.printStackTrace();
			rollback(savepoint);
		}
	}

	public Catalog getOrCreateCatalog(String dateTimeOriginal) {
		try {
			// Expects the colon-separated date pattern used by EXIF fields; text that does not
			// parse is printed and gives null.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			Date dateParsed = simpleDateFormat.parse(dateTimeOriginal);
			return getOrCreateCatalog(dateParsed);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public Catalog getOrCreateCatalog(Date dateParsed) {
		try {
			// A new Catalog built from the date serves as the lookup key and, when nothing
			// matches, as the row inserted.
			Catalog cat = new Catalog(dateParsed);
			Catalog ret = getSession().selectOne("getCatalog", cat);
			if (ret == null) {
				LOGGER.info("Creating new catalog" + dateParsed);
				getSession().insert("insertCatalog",cat);
				commitIfNeeded();
				// Adding the new catalog to ModelLocator's list keeps the in-memory catalogs in
				// step without a reload.
				ModelLocator.getInstance().getAllCatalogs().add(cat);
				return cat;
			} else {
				LOGGER.debug("using old catalog" + dateParsed);
				
				return ret;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks up by path first and inserts only when no folder has that path; any failure is printed
	 * and gives null.
	 */
	public Folder getOrCreateFolder(String sPath) {
		try {
			Folder folder = new Folder(sPath);

			Folder ret = getFolderByPath(sPath);
			if (ret == null) {
				getSession().insert("addFolder", folder);
				commitIfNeeded();
				return folder;
			} else {
				return ret;

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Exceptions reach the caller here, whereas getOrCreateFolder catches them.
	 */
	public Folder getFolderByPath(String sPath) { 
		Folder folder = new Folder(sPath);
		return getSession().selectOne("getFolder", folder);
	}

	/**
	 * Both ids are narrowed with intValue, so a null catalog or photo id throws; that failure is
	 * printed and swallowed with no savepoint or rollback.
	 */
	public void saveCatalogAssociation(Catalog catalog, Photograph importedImage) {
		try {
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("catalogId", catalog.getCatalogId().intValue());
			tempHashMap.put("photoId", importedImage.getPhotoId().intValue());
			getSession().insert("insertCatalogImageAssociation", tempHashMap);
			commitIfNeeded();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The template runs on the session's own connection, so its work commits with the batch. If it
	 * throws, its own work is undone and the failure is thrown on to the caller.
	 */
	public void executeWithConnection(DBTemplate dbTemplate) {
		Connection conn = null;
		SqlSession session = getSession();
		Savepoint savepoint = null;
		try {
			savepoint = setSavepoint();
			conn = session.getConnection();
			dbTemplate.execute(conn);
			commitIfNeeded();
		} catch (Exception ex) {
			ex.printStackTrace();
			rollback(savepoint);
			// Checked exceptions from the template reach the caller wrapped in a RuntimeException.
			throw new RuntimeException(ex);
		}

	}

	public List<Photograph> selectAllImagesForCatalogWithRating(Long catalogId, Integer ratingValue) {
		try {
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("catalogId", catalogId);
			tempHashMap.put("ratingValue", ratingValue);
			return getSession().selectList("selectAllImagesForCatalogWithRating", tempHashMap);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Copies the image's current state into a BackupMaster, inserts it, commits at once and
	 * returns whatever backup id the insert left on that object.
	 */
	public Long creatBackupMaster(Long photoId){
		Photograph  imgObj = selectImage(photoId);
		BackupMaster master = new BackupMaster(imgObj);
		getSession().insert("createBackupMaster", master);
		commit();
		return master.getBackupId();
	}
	
	/**
	 * Without a backup the photo is returned as it is. Otherwise the row is pointed back at the
	 * backup's paths with masterId cleared, and only then are the files it pointed at before
	 * deleted; the final read returns the updated row.
	 */
	public Photograph restoreOriginal(Long photoId) {
		Photograph  imgObj = selectImage(photoId);
		BackupMaster master = getBackup(imgObj);
		if(master==null)
			return imgObj;
		LOGGER.info("master" + master.getRawFilePath());
		DBHelper.getInstance().updatePreviewPath(photoId,master.getPreviewImagePath(),master.getRawFilePath(),master.getThumbnailPath(),null);
		// The old paths may be in the stored "./" form, which File resolves against the working
		// directory.
		FileUtils.deleteQuietly(new File(imgObj.getPreviewImagePath()));
		FileUtils.deleteQuietly(new File(imgObj.getThumbnailPath()));
		FileUtils.deleteQuietly(new File(imgObj.getRawFilePath()));
		
		return selectImage(photoId);
	}
	
	/**
	 * The backup row is found by the photograph's masterId.
	 */
	public BackupMaster getBackup(Photograph img){
		return getSession().selectOne("retrieveMaster",img.getMasterId());
	}
	
}
