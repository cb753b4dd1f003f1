package com.zenbetia.server.analyse.pipegallery;

/**
 * 三维对象
 */

public class BaseDefine3D {
}
