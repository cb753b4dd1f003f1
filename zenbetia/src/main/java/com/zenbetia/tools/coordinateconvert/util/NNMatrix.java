/*
 * Holds a dense double matrix whose size is fixed at construction. The static operations work on
 * it: Add and MultiplicationValue change their first argument in place, while Multiplication
 * builds a new matrix.
 */
package com.zenbetia.tools.coordinateconvert.util;

/**
 * 双精度矩阵,EMatrix的double版本,只含ConvertBase用到的初始化、相加、相乘、乘一个数字
 */
public class NNMatrix 
{
	/**
	 * rows and cols bound every loop, so Matrix must keep these dimensions when it is replaced
	 * through the public field.
	 */
	private int rows=0;
	private int cols=0;
	/**
	 * 创建矩阵变量
	 */
	public double Matrix[][];
	/**
	 * 矩阵数据结构体,初始全为0
	 * @param x 行
	 * @param y 列
	 */
	public NNMatrix(int x,int y)
	{
		rows=x;
		cols=y;
		Matrix=new double[rows][cols];
	}
	/**
	 * 两个矩阵相加,结果存入A;行或列不相等时原样返回A
	 */
	public static NNMatrix Add(NNMatrix A,NNMatrix B)
	{
		if ((A.rows!=B.rows) || (A.cols!=B.cols))
		{
			return A;
		}
		for (int i=0;i<A.rows;i++)
		{
			for (int j=0;j<A.cols;j++)
			{
				// A is modified and B is only read.
				A.Matrix[i][j]+=B.Matrix[i][j];
			}
		}
		return A;
	}
	/**
	 * 矩阵Matrix的所有元素乘以一个数v,结果存入Matrix
	 */
	public static NNMatrix MultiplicationValue(NNMatrix Matrix, double v)
	{
		for (int i=0;i<Matrix.rows;i++)
		{
			for (int j=0;j<Matrix.cols;j++)
			{
				Matrix.Matrix[i][j] *= v;
			}
		}
		return Matrix;
	}
	/**
	 * 两个矩阵相乘,返回A.rows行B.cols列的新矩阵;A的列数不等于B的行数时返回全0矩阵
	 */
	public static NNMatrix Multiplication(NNMatrix A,NNMatrix B)
	{
		NNMatrix Result = new NNMatrix(A.rows,B.cols);
		if (A.cols!=B.rows)
		{
			return Result;
		}
		for (int i=0;i<A.rows;i++)
		{
			for (int j=0;j<B.cols;j++)
			{
				double ResultValue=0;
				for (int k=0;k<A.cols;k++)
				{
					// For example, A = [1 2] times B = [3;4] gives a 1×1 result of 1·3 + 2·4 = 11.
					ResultValue+=A.Matrix[i][k] * B.Matrix[k][j];
				}
				Result.Matrix[i][j]=ResultValue;
			}
		}
		return Result;
	}
}
