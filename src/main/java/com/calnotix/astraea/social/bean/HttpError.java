package com.calnotix.astraea.social.bean;

public enum HttpError{
    SUCCESS,//请求成功
    TIMEOUT,//请求超时
    NETWORK,//网络错误
    SERVICE,//服务不可用
    CONNECT,//连接服务失败
    PARSING,//解析周期性失败
    UNKNOWN,//未知错误
    FAILURE,//请求域名,或是服务端 端口号不对
    ABORTED//请求取消
}
