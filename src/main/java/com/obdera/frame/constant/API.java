package com.obdera.frame.constant;

/**
 * 标记类: 实现者负责拼接框架自己的接口地址.
 */
public interface API {
}
