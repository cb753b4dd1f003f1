package com.zenbetia.datatable.common.storage;

// 定义短整型存储类
public class ShortStorage
{

}
