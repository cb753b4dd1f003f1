package com.zenbetia.datatable.common.storage;

// 字符串数据存储类
public class StringStorage
{

}
