/*
 * Reply whose Data lists Show entries alongside the inherited Code and Message.
 */
package cn.fenvotor.network;

import cn.fenvotor.zhantu.models.Show;

import java.util.List;

public class GetAllAvaibleShowsResponse extends BaseResponse{
	public List<Show> Data;
}
