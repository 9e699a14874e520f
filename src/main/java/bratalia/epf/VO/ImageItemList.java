/*
 * Describes one image in a recognition step: where its thumbnail and full image are, whether
 * recognition should run, whether the user has selected it, and the matched person and result
 * text. All eight values arrive through the constructor in field order and can be replaced through
 * setters, and the class is Serializable so an instance can be passed as one object.
 */
package bratalia.epf.VO;

import java.io.Serializable;

public class ImageItemList implements Serializable {

	// 縮圖
	private String Thumbnail;

	// 圖片路徑
	private String Path;

	// 是否識別
	private int DoRecognition;

	// 是否選取 true:選取 false:沒選取
	private boolean ischeck;

	// 比對結果內容
	private String Content;

	// 比對結果的人員 ID
	private String PersonId;

	// 比對結果的人員名稱
	private String PersonName;

	// 圖片的狀態
	private int StatusType;


	/**
	 * Parameters follow declaration order; DoRecognition and StatusType are plain ints with no
	 * range check, so any value is stored as given.
	 */
	public ImageItemList(String _Thumbnail,String _Path,int _DoRecognition,boolean _ischeck,String _Content,String _PersonId,String _PersonName,int _StatusType){
		Thumbnail 		= _Thumbnail;
		Path 			= _Path;
		DoRecognition 	= _DoRecognition;
		ischeck 		= _ischeck;
		Content 		= _Content;
		PersonId 		= _PersonId;
		PersonName		= _PersonName;
		StatusType 		= _StatusType;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String Thumbnail) {
		this.Thumbnail = Thumbnail;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String Path) {
		this.Path = Path;
	}

	public int getDoRecognition() {
		return DoRecognition;
	}

	public void setDoRecognition(int DoRecognition) {
		this.DoRecognition = DoRecognition;
	}

	/**
	 * Selection state is read through ischeck() rather than a get- or is-prefixed name, and
	 * written through setIscheck.
	 */
	public boolean ischeck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public String getPersonId() {
		return PersonId;
	}

	public void setPersonId(String PersonId) {
		this.PersonId = PersonId;
	}

	public String getPersonName() {
		return PersonName;
	}

	public void setPersonName(String PersonName) {
		this.PersonName = PersonName;
	}

	public int getStatusType() {
		return StatusType;
	}

	public void setStatusType(int StatusType) {
		this.StatusType = StatusType;
	}


}
