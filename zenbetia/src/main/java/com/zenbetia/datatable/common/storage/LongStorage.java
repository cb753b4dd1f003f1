package com.zenbetia.datatable.common.storage;

// 定义长整型存储类
public class LongStorage
{

}
