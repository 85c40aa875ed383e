/*
 * Media tied to a follow-up record. The three-argument constructor sets the file ID and type
 * through Media, then sets EFollowupRecordId.
 */
package cn.fenvotor.zhantu.models.crm;

public class FollowupRecordMedia extends Media {

    public FollowupRecordMedia() {

		super();
	}


	public FollowupRecordMedia(int followRecordId, String mediaServiceId, int mediatType) {
		super(mediaServiceId, mediatType);
		EFollowupRecordId = followRecordId; 
	}

	///
		/// 所关联的ID
		///
	   public int EFollowupRecordId;

}
