/*
 * Declares an empty public class in the storage package, with no fields or methods.
 */
package com.zenbetia.datatable.common.storage;

public class ByteStorage
{

}
