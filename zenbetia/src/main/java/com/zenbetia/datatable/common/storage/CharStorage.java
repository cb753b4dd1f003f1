package com.zenbetia.datatable.common.storage;

// 定义Char值存储类
public class CharStorage
{

}
