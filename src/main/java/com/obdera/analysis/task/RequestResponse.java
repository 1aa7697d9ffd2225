package com.obdera.analysis.task;

/**
 * 
 * @ClassName: RequestResponse
 * @Description: Task请求响应接口
 * 
 */
public interface RequestResponse {
	public void Success(String result);

	public void Error();

}
