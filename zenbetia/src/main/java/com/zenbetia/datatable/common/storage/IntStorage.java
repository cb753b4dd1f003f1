package com.zenbetia.datatable.common.storage;

// 定义整型值存储类
public class IntStorage
{

}
