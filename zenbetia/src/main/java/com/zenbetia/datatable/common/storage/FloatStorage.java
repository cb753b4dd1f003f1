package com.zenbetia.datatable.common.storage;

// 定义单精度浮点数存储类
public class FloatStorage
{

}
