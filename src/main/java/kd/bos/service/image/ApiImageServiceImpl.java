/*
 * Serves open-API reads and writes of the picture stored in a picture field, which may sit on a
 * bill header, an entry row or a sub-entry row. Download checks the arguments, the request limit,
 * the entity metadata and the view and image permissions. It then turns the field into a query
 * path and filters, requires exactly one matching row and buffers the stored file into the result.
 * Upload validates the file and modify permission, loads the bill and finds the target row. It
 * stores the watermarked image, plain, compressed or with thumbnails, then writes the returned
 * path into the field and saves the bill.
 */
package kd.bos.service.image;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.attachment.manage.AttachIdentify;
import kd.bos.attachment.manage.ImageManageService;
import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ThumbnailsParameter;
import kd.bos.entity.property.PictureProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.file.security.FileChecker;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ApiServiceUtils;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.service.attachment.FileSource;
import kd.bos.service.image.controller.param.ImageDownloadArgs;
import kd.bos.service.image.controller.param.ImageUploadArgs;
import kd.bos.service.image.controller.result.ImageDownloadResult;
import kd.bos.service.image.controller.result.ImageUploadResult;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.svc.util.CompressUtil;
import kd.bos.util.CollectionUtils;
import kd.bos.util.FileNameUtils;
import kd.bos.web.DispatchServiceHelper;
import kd.bos.web.actions.utils.AttachmentUtil;
import kd.bos.web.actions.utils.FilePremissionUtil;
import kd.bos.web.actions.utils.FileReqLimitUtil;
import kd.bos.web.actions.utils.ImageActionUtils;

/**
 * @description 标准开放组件-图片实现处理
 */
public class ApiImageServiceImpl {
	private static final Log log = LogFactory.getLog(ApiImageServiceImpl.class);
	private static final String BOS_MSERVICE_SVC = "bos-mservice-svc";
	/**
	 * Shared by every instance and thread; passed unchanged to ImageActionUtils.isImage on each
	 * upload type check.
	 */
	private static final AtomicInteger atomicInteger = new AtomicInteger(0);

	/**
	 * Checks run in a fixed order and each failure throws a KDException with its own error code.
	 * Metadata and permissions are resolved before the field, so an unknown entity is reported
	 * before a wrong field key.
	 */
	public ImageDownloadResult downloadImage(ImageDownloadArgs downloadArgs) {
		if (StringUtils.isBlank(downloadArgs.getEntityNumber())
				|| StringUtils.isBlank(downloadArgs.getBillPkId())
				|| StringUtils.isBlank(downloadArgs.getFieldKey())) {
			throw new KDException(new ErrorCode("PARAMS_ERROR", ResManager.loadKDString("必录参数未填写。",
					"ApiImageServiceImpl_0", BOS_MSERVICE_SVC)));
		}
		// A true result means the download request limit is exceeded, and nothing is read.
		if (FileReqLimitUtil.checkLimitReq("download", 0)) {
			throw new KDException(new ErrorCode("LIMIT_REQ", AttachmentUtil.getUploadOrDownloadLimitTips("downloadlimit")));
		}
		MainEntityType dataEntityType = null;
		try {
			// Any metadata lookup failure is logged and rethrown as PARAMS_ERROR, so callers never
			// see the underlying exception.
			dataEntityType = EntityMetadataCache.getDataEntityType(downloadArgs.getEntityNumber());
		} catch (Exception e) {
			log.error(e);
			throw new KDException(new ErrorCode("PARAMS_ERROR", ResManager.loadKDString("实体标识填写错误。",
					"ApiImageServiceImpl_5", BOS_MSERVICE_SVC)));
		}
		if (!ApiServiceUtils.checkBillViewPermission(downloadArgs.getEntityNumber())) {
			throw new KDException(new ErrorCode("NO_BILL_PERMISSION", ResManager.loadKDString("无单据查看权限，请检查相关权限。",
					"ApiAttachmentServiceImpl_18", BOS_MSERVICE_SVC)));
		}
		// 文件安全校验
		String permissionResult = FilePremissionUtil.checkImagePermission(downloadArgs.getEntityNumber());
		if (StringUtils.isNotBlank(permissionResult)) {
			throw new KDException(new ErrorCode("NO_PERMISSON", permissionResult));
		}
		Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
		IDataEntityProperty property = allFields.get(downloadArgs.getFieldKey());
		// instanceof is also false for null, so a field key missing from the entity gets the same
		// error as a non-picture field.
		if (!(property instanceof PictureProp)) {
			throw new KDException(new ErrorCode("PARAMS_ERROR", ResManager.loadKDString("图片字段标识填写错误。",
					"ApiImageServiceImpl_6", BOS_MSERVICE_SVC)));
		}
		// The query needs the full path from the bill. For a field "pic" in sub-entry "sub" under
		// entry "entry", this gives "entry.sub.pic".
		String selectField = getQuerySelectField(property);
		QFilter[] qFilters = getQFilters(property, downloadArgs.getBillPkId(),
				downloadArgs.getEntryPkId(), downloadArgs.getSubEntryPkId());
		// Null here means the field lives in an entry but the entry row key was blank.
		if (qFilters == null) {
			throw new KDException(new ErrorCode("PARAMS_ERROR", ResManager.loadKDString("单据体行主键或子单据体行主键为空。",
					"", BOS_MSERVICE_SVC)));
		}
		DynamicObjectCollection collection = QueryServiceHelper.query(downloadArgs.getEntityNumber(),
				"id," + selectField, qFilters);
		if (CollectionUtils.isEmpty(collection)) {
			throw new KDException(new ErrorCode("NO_DATA", ResManager.loadKDString("单据数据不存在，请检查参数。",
					"ApiImageServiceImpl_1", BOS_MSERVICE_SVC)));
		}
		// The filters must narrow the result to a single row; several rows are rejected rather
		// than one being picked.
		if (collection.size() > 1) {
			throw new KDException(new ErrorCode("DUPLICATE_DATA", ResManager.loadKDString("单据数据存在多行，请检查参数。",
					"ApiImageServiceImpl_2", BOS_MSERVICE_SVC)));
		}
		DynamicObject rowData = collection.get(0);
		if (rowData == null) {
			throw new KDException(new ErrorCode("NO_DATA", ResManager.loadKDString("未找到图片字段数据，请检查参数。",
					"ApiImageServiceImpl_10", BOS_MSERVICE_SVC)));
		}
		// The value is read under the same dotted alias that was selected.
		String path = rowData.getString(selectField);
		if (StringUtils.isBlank(path)) {
			throw new KDException(new ErrorCode("NO_PICTURE_PATH",
					ResManager.loadKDString("单据图片字段无图片路径。", "ApiImageServiceImpl_3", BOS_MSERVICE_SVC)));
		}
		FileService imageFileService = FileServiceFactory.getImageFileService();
		if (!imageFileService.exists(path)) {
			throw new KDException(new ErrorCode("FILE_DOES_NOT_EXIST", ResManager.loadKDString("图片文件不存在。",
					"ApiImageServiceImpl_4", BOS_MSERVICE_SVC)));
		}
		// The whole file is held in memory, and the result carries the bytes rather than a stream.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		imageFileService.download(path, outStream, null);
		// The name comes from the stored attachment identity rather than from the path, and it
		// also drives the content type.
		String fileName = getImageFileName(path);
		return new ImageDownloadResult(fileName, ImageActionUtils.getImageContentType(fileName),
				downloadArgs.isDownload(), outStream.toByteArray());
	}

	/**
	 * Returns the localized unknown-name text when the path is blank, when no identity or attach
	 * info is found, or when the stored name is blank.
	 */
	private String getImageFileName(String path) {
		String fileName = ResManager.loadKDString("未知文件名", "ApiAttachmentServiceImpl_5", BOS_MSERVICE_SVC);
		if (StringUtils.isBlank(path)) {
			return fileName;
		}
		ImageManageService imageManageService = new ImageManageService();
		AttachIdentify attachIdentify = imageManageService.getAttachIdentify(path);
		if (attachIdentify == null || attachIdentify.getAttachInfo() == null) {
			return fileName;
		} else {
			String name = attachIdentify.getAttachInfo().getName();

			return StringUtils.isBlank(name) ? fileName : name;
		}
	}

	/**
	 * Upload passes this to BusinessDataServiceHelper.load. Unlike getQuerySelectField it prefixes
	 * only the direct parent, so "pic" in sub-entry "sub" becomes "sub.pic". The entry and
	 * sub-entry branches build the same string.
	 */
	private String getSelectField(IDataEntityProperty property) {
		String selectField = property.getName();
		IDataEntityType parent = property.getParent();
		if (parent instanceof SubEntryType) {
			selectField = parent.getName() + "." + property.getName();
		} else if (parent instanceof EntryType) {
			selectField = parent.getName() + "." + property.getName();
		}
		return selectField;
	}

	/**
	 * SubEntryType is tested inside the EntryType branch, so a sub-entry gets its entry's name
	 * prepended as well. A header field stays bare.
	 */
	private String getQuerySelectField(IDataEntityProperty property) {
		String selectField = property.getName();
		IDataEntityType parent = property.getParent();
		if (parent instanceof EntryType) {
			String parentName = parent.getName();
			if (parent instanceof SubEntryType) {
				parentName = parent.getParent().getName() + "." + parent.getName();
			}
			selectField = parentName + "." + property.getName();
		}
		return selectField;
	}

	/**
	 * Always filters on the bill id. For an entry field it adds a filter on the entry's primary
	 * key. For a sub-entry field it filters on the sub-entry key under the full path, for example
	 * "entry.sub.id" = subEntryPkId. Null is returned only when entryPkId is blank; subEntryPkId
	 * is not checked here.
	 */
	private QFilter[] getQFilters(IDataEntityProperty property, Object billPkId, Object entryPkId,
			Object subEntryPkId) {
		// The capacity matches the at most two filters that are built.
		List<QFilter> qFilters = new ArrayList<>(2);
		qFilters.add(new QFilter("id", "=", billPkId));

		IDataEntityType parent = property.getParent();
		if (parent instanceof EntryType) {
			if (StringUtils.isBlank(entryPkId)) {
				return null;
			}
			String parentName = parent.getName();
			Object pkIdValue = entryPkId;
			if (parent instanceof SubEntryType) {
				parentName = parent.getParent().getName() + "." + parent.getName();
				pkIdValue = subEntryPkId;
			}
			qFilters.add(
					new QFilter(parentName + "." + parent.getPrimaryKey().getName(), "=", pkIdValue));
		}
		return qFilters.toArray(new QFilter[0]);
	}

	/**
	 * The file content is checked before any bill data is loaded. The bill is updated only after
	 * storage returns a non-blank path.
	 */
	public ImageUploadResult uploadImage(ImageUploadArgs uploadArgs,OpenApiFile file) {
		byte[] fileData = file.getFileData();
		if (fileData == null || fileData.length == 0) {
			throw new KDException(new ErrorCode("EMPTY_FILE",
					ResManager.loadKDString("未上传文件或文件内容为空，上传失败。", "ApiAttachmentServiceImpl_12", BOS_MSERVICE_SVC)));
		}
		Object billPkId = uploadArgs.getBillPkId();
		String entityNumber = uploadArgs.getEntityNumber();
		if (FileReqLimitUtil.checkLimitReq("uploadFile", 0)) {
			throw new KDException(new ErrorCode("UPLOAD_FREQUENCY_OVER_LIMIT",
					AttachmentUtil.getUploadOrDownloadLimitTips("uploadlimit")));
		}
		MainEntityType dataEntityType = null;
		try {
			dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
		} catch (Exception e) {
			log.error(e);
			throw new KDException(new ErrorCode("PARAMS_ERROR", ResManager.loadKDString("实体标识填写错误。",
					"ApiImageServiceImpl_5", BOS_MSERVICE_SVC)));
		}
		if (!ApiServiceUtils.checkBillModifyPermission(entityNumber)) {
			throw new KDException(new ErrorCode("NO_BILL_PERMISSION", ResManager.loadKDString("无单据修改权限，请检查相关权限。",
					"ApiAttachmentServiceImpl_13", BOS_MSERVICE_SVC)));
		}
		Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
		IDataEntityProperty property = allFields.get(uploadArgs.getFieldKey());
		if (!(property instanceof PictureProp)) {
			throw new KDException(new ErrorCode("PARAMS_ERROR", ResManager.loadKDString("图片字段标识填写错误。",
					"ApiImageServiceImpl_6", BOS_MSERVICE_SVC)));
		}
		// 文件校验
		checkFile(file, ((PictureProp) property).getMaxImgSize());
		String selectField = getSelectField(property);
		QFilter[] qFilters = getQFilters(property, billPkId,
				uploadArgs.getEntryPkId(), uploadArgs.getSubEntryPkId());
		if (qFilters == null) {
			throw new KDException(new ErrorCode("PARAMS_ERROR", ResManager.loadKDString("单据体行主键或子单据体行主键为空。",
					"", BOS_MSERVICE_SVC)));
		}
		// load returns full data objects, unlike the query used for download, so the change set
		// below can be saved back.
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(entityNumber,
				"id," + selectField, qFilters);
		if (dynamicObjects == null || dynamicObjects.length == 0) {
			throw new KDException(new ErrorCode("NO_DATA", ResManager.loadKDString("单据数据不存在，请检查参数。",
					"ApiImageServiceImpl_1", BOS_MSERVICE_SVC)));
		}
		// Only the first loaded bill is searched, since the filters include the bill id.
		DynamicObject rowData = getRowData(dynamicObjects[0], property,
				uploadArgs.getEntryPkId(), uploadArgs.getSubEntryPkId());
		if (rowData == null) {
			throw new KDException(new ErrorCode("NO_DATA", ResManager.loadKDString("未找到图片字段数据，请检查参数。",
					"ApiImageServiceImpl_10", BOS_MSERVICE_SVC)));
		}
		String path = uploadPicture(file, dataEntityType.getAppId(), uploadArgs, property);
		if (StringUtils.isBlank(path)) {
			throw new KDException(new ErrorCode("UPLOAD_FAIL", ResManager.loadKDString("图片上传失败。",
					"", BOS_MSERVICE_SVC)));
		}
		// rowData is an object inside the loaded bill, so saving the bill array persists the new
		// path even for entry rows.
		rowData.set(property, path);
		SaveServiceHelper.update(dynamicObjects);
		return new ImageUploadResult(path);
	}

	/**
	 * Returns the stored path of the main image, or an empty string when an IOException occurs;
	 * the caller turns blank into UPLOAD_FAIL.
	 */
	private String uploadPicture(OpenApiFile file, String appId, ImageUploadArgs uploadArgs,
			IDataEntityProperty property) {
		ByteArrayInputStream byteArrayInputStream = null;
		BufferedInputStream inputStream = null;
		InputStream img = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(file.getFileData());
			inputStream = new BufferedInputStream(byteArrayInputStream);
			String fileName = file.getFileName();
			// The stored bytes are the watermarked stream, not the raw upload, and thumbnails are
			// made from them too.
			img = FileChecker.addSecurityWaterMark(fileName, inputStream);
			RequestContext context = RequestContext.get();
			// A random 32-character hex segment under "openapiimages/" makes each upload's path
			// unique, even when the file names repeat.
			String uuid = UUID.randomUUID().toString().replace("-", "");
			String path = FileNameUtils.getImageFileName(context.getTenantId(), context.getAccountId(), appId,
					uploadArgs.getEntityNumber(), "openapiimages/" + uuid, fileName);
			// The full byte copy is read once so that it can feed the main item and each thumbnail
			// through fresh streams.
			byte[] newFileData = toByteArray(img);
			FileItemExt fileItemExt = new FileItemExt(fileName, path, new ByteArrayInputStream(newFileData));
			fileItemExt.setSource(FileSource.PICTURE_FIELD);
			fileItemExt.setFId(uploadArgs.getBillPkId().toString());
			fileItemExt.setAppId(appId);
			FileService imageFileService = new ImgFileService();

			// 无缩略图
			List<ThumbnailsParameter> thumbnailsParams = ((PictureProp) property).getThumbnailsParams();
			// With no thumbnails configured, compression depends on a threshold in KB, where 0
			// disables it. With threshold 500, a 600,000-byte file gives 585 and is compressed.
			// With 512,999 bytes the integer division gives 500, which is not above 500, so it is
			// uploaded as is.
			if (CollectionUtils.isEmpty(thumbnailsParams)) {
				// 查询压缩阀值
				long compressPicSize = AttachmentServiceHelper.getCompressPicSize();
				// 压缩阀值是否设置，是否需要压缩图片。
				if (compressPicSize != 0 && newFileData.length / 1024 > compressPicSize) {
					return imageFileService.compressPicUpload(fileItemExt, compressPicSize);
				} else {
					return imageFileService.upload(fileItemExt);
				}
			}
			// 有缩略图
			List<FileItem> fileItems = new ArrayList<>(4);
			fileItems.add(fileItemExt);
			for (ThumbnailsParameter thumbnailsParam : thumbnailsParams) {
				String thumbnailsTag = thumbnailsParam.getThumbnailsTag();
				String scale = thumbnailsParam.getScale();
				// 无缩略图标识或压缩比例直接跳过
				if (StringUtils.isBlank(thumbnailsTag) || StringUtils.isBlank(scale)) {
					continue;
				}
				ByteArrayInputStream bis = new ByteArrayInputStream(newFileData);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Above 5 MB (5,242,880 bytes) the big-image routine is used, and it takes the
				// scale parsed as a double. A non-numeric scale throws NumberFormatException,
				// which is not caught below.
				if (newFileData.length > 5 * 1024 * 1024) {
					CompressUtil.createThumbnailsForBigImage(bos, null, null, Double.parseDouble(scale), newFileData);
				} else {
					CompressUtil.createThumbnailsForSmallImage(bis, bos, scale, null, null, 0);
				}
				FileItemExt fileItem = new FileItemExt(fileName,
						ImageActionUtils.processThumbnailsPath(path, thumbnailsTag, fileName),
						new ByteArrayInputStream(bos.toByteArray()));
				fileItem.setSource(FileSource.PICTURE_FIELD);
				fileItem.setFId(uploadArgs.getBillPkId().toString());
				fileItem.setAppId(appId);
				fileItems.add(fileItem);
			}
			// All items go up in one call, and only the first returned path, the main image's,
			// goes into the field.
			List<String> uploadUrl = imageFileService.upload(fileItems.toArray(new FileItem[0]));
			return uploadUrl.get(0);
		} catch (IOException e) {
			log.error(e);
			return "";
		} finally {
			// Any of these may still be null if an earlier step threw, and each is closed on its
			// own.
			FileSecurityUtil.safeClose(byteArrayInputStream);
			FileSecurityUtil.safeClose(inputStream);
			FileSecurityUtil.safeClose(img);
		}
	}

	/**
	 * Reads in 1 KB chunks until read returns -1. It leaves the stream open, because the caller's
	 * finally block closes it.
	 */
	private byte[] toByteArray(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	/**
	 * The checks run as extension, forbidden characters, size, then content, and the first failure
	 * throws.
	 */
	private void checkFile(OpenApiFile file, int maxImgSize) {
		String fileName = file.getFileName();
		//文件后缀校验
		String fileExtCheckResult = ApiServiceUtils.checkFileExt(fileName);
		if (StringUtils.isNotBlank(fileExtCheckResult)) {
			throw new KDException(new ErrorCode("NONSTANDARD_FILE_SUFFIX", fileExtCheckResult));
		}
		//文件名特殊字符校验
		String speSymbol = AttachmentServiceHelper.checkSpeSymbol(fileName);
		if (StringUtils.isNotBlank(speSymbol)) {
			throw new KDException(new ErrorCode("NONSTANDARD_FILE_NAME",
					String.format(ResManager.loadKDString("文件名不能包含下列任何字符：%s。", "ApiImageServiceImpl_7",
							BOS_MSERVICE_SVC), speSymbol)));
		}
		//文件大小校验：系统最大
		String checkImgMaxSize = checkImgMaxSize(file.getFileData().length, maxImgSize);
		if (StringUtils.isNotBlank(checkImgMaxSize)) {
			throw new KDException(new ErrorCode("FILE_SIZE_OVER_LIMIT", checkImgMaxSize));
		}
		//图片类型校验
		if (!checkImageType(file)) {
			throw new KDException(new ErrorCode("NONSTANDARD_FILE_SUFFIX", ResManager.loadKDString(
					"仅支持上传图片文件类型：“.jpg”、“.jpeg”、“.png”、“.bmp”、“.gif”。", "ApiImageServiceImpl_9",
					BOS_MSERVICE_SVC)));
		}
	}

	/**
	 * The effective limit is the smallest of three values. The file service maximum is used, or 50
	 * MB when it reports 0. The system parameter in MB applies unless it is null or "0", and the
	 * field limit in MB applies unless it is 0. For example, a service value of 0, a parameter of
	 * "20" and a field value of 10 give 10,485,760 bytes.
	 */
	private String checkImgMaxSize(long imageSize, int maxImgSize) {
		long maxUploadSize = FileServiceFactory.getImageFileService().maxUploadSize();
		long maxSize = (maxUploadSize == 0) ? 50 * 1024 * 1024 : maxUploadSize;
		Object sizeMb = DispatchServiceHelper.invokeBOSService("SystemParamService", "loadPublicParameterFromCache",
				new Object[]{"maxuploadimagesize"});
		if (sizeMb != null && !"0".equals(sizeMb.toString())) {
			// A non-numeric parameter value throws NumberFormatException here.
			long size = Long.parseLong(String.valueOf(sizeMb));
			maxSize = Math.min((size * 1024L * 1024L), maxSize);
		}
		if (maxImgSize != 0) {
			// The multiplication uses long literals, so a large MB value cannot overflow int.
			maxSize = Math.min((maxImgSize * 1024L * 1024L), maxSize);
		}
		return ApiServiceUtils.checkMaxFileSize(imageSize, maxSize, false);
	}

	/**
	 * A fresh stream over the bytes is used for each check. An IOException is logged and counted
	 * as not an image.
	 */
	private boolean checkImageType(OpenApiFile file) {
		try (ByteArrayInputStream inputStream = new ByteArrayInputStream(file.getFileData())) {
			return ImageActionUtils.isImage(inputStream, atomicInteger);
		} catch (IOException e) {
			log.error(e);
		}
		return false;
	}

	/**
	 * Walks the loaded bill in memory to the object that owns the field. It returns the bill
	 * itself for a header field, or null when no row key matches. Keys are compared by their
	 * string form, so 123 and "123" match.
	 */
	private DynamicObject getRowData(DynamicObject dynamicObject, IDataEntityProperty property, Object entryPkId,
			Object subEntryPkId) {
		if (property.getParent() instanceof SubEntryType) {
			IDataEntityType subEntryType = property.getParent();
			IDataEntityType entryType = subEntryType.getParent();
			DynamicObjectCollection entryCollection = dynamicObject.getDynamicObjectCollection(entryType.getName());
			for (DynamicObject entryRow : entryCollection) {
				// A sub-entry row is looked for only under the entry row whose key equals
				// entryPkId, so both keys must be right.
				if (!StringUtils.equals(entryRow.getPkValue().toString(), entryPkId.toString())) {
					continue;
				}
				DynamicObjectCollection subEntryCollection = entryRow.getDynamicObjectCollection(subEntryType.getName());
				for (DynamicObject subEntryRow : subEntryCollection) {
					if (!StringUtils.equals(subEntryRow.getPkValue().toString(), subEntryPkId.toString())) {
						continue;
					}
					return subEntryRow;
				}
			}
			return null;
		} else if (property.getParent() instanceof EntryType) {
			IDataEntityType entryType = property.getParent();
			DynamicObjectCollection entryCollection = dynamicObject.getDynamicObjectCollection(entryType.getName());
			for (DynamicObject entryRow : entryCollection) {
				if (!StringUtils.equals(entryRow.getPkValue().toString(), entryPkId.toString())) {
					continue;
				}
				return entryRow;
			}
			return null;
		} else {
			// A header field is set directly on the bill object.
			return dynamicObject;
		}
	}

}
