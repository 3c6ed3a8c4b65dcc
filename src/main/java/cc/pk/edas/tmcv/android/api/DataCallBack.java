/*
 * Callback interface through which the SDK hands a result string back to the caller.
 */
package cc.pk.edas.tmcv.android.api;

/*******************
 * 数据回调
 *******************/
public interface DataCallBack {
	void onResult(String result);
}
