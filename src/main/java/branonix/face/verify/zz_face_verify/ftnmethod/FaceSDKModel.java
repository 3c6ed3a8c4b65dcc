/*
 * Fields of one verification request, read from the Flutter arguments JSON.
 */
package branonix.face.verify.zz_face_verify.ftnmethod;

public class FaceSDKModel {
    public String appid;
    public String appAuthToken;
    public int action;
    /// 姓名
    public String name;
    /// 身份证号
    public String idCard;
}
