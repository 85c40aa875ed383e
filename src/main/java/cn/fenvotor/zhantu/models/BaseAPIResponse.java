/*
 * Adds a typed Data payload of type T to the shared BaseResponse.
 */
package cn.fenvotor.zhantu.models;

import cn.fenvotor.network.BaseResponse;

public class BaseAPIResponse<T> extends BaseResponse
{
    public T Data;

}
