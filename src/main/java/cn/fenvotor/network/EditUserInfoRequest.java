/*
 * Profile edit payload: user and avatar identifiers, contact details, company, title, memo and
 * CurrentCompnayId as an int.
 */
package cn.fenvotor.network;

public class EditUserInfoRequest {
        public String Id;
        public String AvatarId;
        public String AvatarUrl;
        public String TrueName;
        public String Phone;
        public String Email;
        public String CompanyName;
        public String Title;
        public String Memo;
        public int CurrentCompnayId;
}
