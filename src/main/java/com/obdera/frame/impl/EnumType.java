package com.obdera.frame.impl;

/**
 * 数据类型标记: 请求类型和查询类型的枚举都实现它, 模型按它找接口和解析器.
 */
public interface EnumType {
}
