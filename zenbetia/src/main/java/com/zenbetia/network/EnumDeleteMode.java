package com.zenbetia.network;

/**
 * The last two constants share one description but are distinct values.
 */
public enum EnumDeleteMode
{
    /// <summary>
    /// 仅删除管线
    /// </summary>
    DeleteLineOnly,

    /// <summary>
    /// 删除管线及其拓扑节点
    /// </summary>
    DeleteLineAndPoint,

    /// <summary>
    /// 删除点删除连接的线
    /// </summary>
    DeletePointAndConnectLine,

    /// <summary>
    /// 删除点删除连接的线
    /// </summary>
    DeletePointAndLine

}
