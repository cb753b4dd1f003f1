package com.zenbetia.datatable.common.storage;

// 定义双精度浮点数存储类
public class DoubleStorage
{

}
