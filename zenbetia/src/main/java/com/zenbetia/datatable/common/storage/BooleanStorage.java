package com.zenbetia.datatable.common.storage;

// 定义布尔值存储类
public class BooleanStorage
{

}
