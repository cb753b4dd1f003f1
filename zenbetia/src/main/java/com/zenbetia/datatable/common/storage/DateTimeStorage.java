package com.zenbetia.datatable.common.storage;

// 定义时间存储类
public class DateTimeStorage
{

}
