/*
 * Turns each wrapped response from an RxJava stream into either a success callback with the
 * payload or a failure toast, so subclasses only implement onSuccess. onNext checks the response
 * code against HttpConstants.SUCCESS_CODE. onError sorts the throwable into HTTP, connection,
 * parsing or other errors and builds a response carrying a message before passing it to onFail.
 * Both paths first call Dialog.dissmiss.
 */
package com.example.zhongqi.http;

import android.net.ParseException;
import android.text.TextUtils;

import com.example.zhongqi.util.Dialog;
import com.example.zhongqi.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponse<T> t) {
        Dialog.dissmiss();
        // A code of 0 hands only the data payload to onSuccess; any other code passes the whole
        // response, with its message, to onFail.
        if (t.getCode()==HttpConstants.SUCCESS_CODE){
                onSuccess(t.getData());
        }else {
            onFail(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        Dialog.dissmiss();
        BaseResponse baseResponse=null;
        e.printStackTrace();
        if (e instanceof HttpException ) {     //   HTTP错误
            try {
                HttpException httpException= (HttpException) e;
                ResponseBody responseBody = httpException.response().errorBody();
                // An HTTP error with no error body, or an empty one, returns here without calling
                // onFail, so no toast is shown.
                String json = responseBody==null ? "" : responseBody.string();
                if (TextUtils.isEmpty(json)){
                    return;
                }
                // The error body is parsed as a BaseResponse so the server's own message can be
                // shown; if reading or parsing throws, baseResponse stays null and onFail falls
                // back to its default text.
                baseResponse=new Gson().fromJson(json,BaseResponse.class);

            }catch (Exception exception){
                exception.printStackTrace();
            }

        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof InterruptedIOException) {   //   连接错误
            baseResponse=new BaseResponse();
            baseResponse.setMsg("网络连接异常");
        } else if (e instanceof JsonParseException
                || e instanceof MalformedJsonException
                || e instanceof JSONException
                || e instanceof ParseException) {   //  解析错误
            baseResponse=new BaseResponse();
            baseResponse.setMsg("数据解析错误");
        }else {                                     //  未知错误
            baseResponse=new BaseResponse();
            baseResponse.setMsg("程序抛锚了~");
        }

        onFail(baseResponse);
    }

    public abstract void onSuccess( T t);

    /**
     * Subclasses may override this; a null response or an empty message shows the fixed fallback
     * text instead.
     */
    public void onFail(BaseResponse response){
        Dialog.dissmiss();
        ToastUtils.showShortToast(response==null||TextUtils.isEmpty(response.getMsg())?
                "请求失败":response.getMsg());
    }

    @Override
    public void onComplete() {

    }
}
