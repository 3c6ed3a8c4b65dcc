/*
 * Answers "openFaceSDK" calls from Flutter. It parses the arguments into FaceSDKModel, picks an
 * authentication mode and starts verification on the activity FlutterToNative holds. The SDK's
 * result string is sent back through the Flutter result.
 */
package branonix.face.verify.zz_face_verify.ftnmethod;

import cc.pk.edas.tmcv.android.api.AuthMode;
import cc.pk.edas.tmcv.android.api.DataCallBack;
import cc.pk.edas.tmcv.android.api.SDKAPI;

import com.alibaba.fastjson.JSON;
import com.ngr.patient.basechannellib.BaseFlutterToNativeFunc;

import io.flutter.Log;
import io.flutter.plugin.common.MethodChannel;

import branonix.face.verify.zz_face_verify.FlutterToNative;

public class ZZFaceSDK implements BaseFlutterToNativeFunc {

    @Override
    public void onMethodCall(Object arguments, MethodChannel.Result result) {
        // The arguments' string form must be JSON whose keys match the FaceSDKModel fields; a
        // missing action leaves 0, which picks SIMPLE.
        FaceSDKModel parseObj =  JSON.parseObject(arguments.toString(),FaceSDKModel.class);
        Log.e("openFaceSDK", "start face verification");
        // action 0 selects the simple mode, anything else the normal mode
        AuthMode authMode = AuthMode.SIMPLE;
        if(parseObj.action != 0){
            authMode = AuthMode.NORMAL;
        }
        // For example, action 2 selects NORMAL, while name and idCard are passed as given.
        SDKAPI.getInstance().startTMCV(FlutterToNative.instance().getActivity(), authMode, null, parseObj.appid, parseObj.appAuthToken, parseObj.name, parseObj.idCard, new DataCallBack() {
            @Override
            public void onResult(String res) {
                result.success(res);
            }
        });
    }

    @Override
    public String getMethodName() {
        return "openFaceSDK";
    }
}
