/*
 * Holds a dense float matrix and provides static operations on it. Add, Subtract, AddValue,
 * MultiplicationValue and Invers change their first argument and return it, while Multiplication
 * and Transpos build a new matrix. On a size mismatch, the operations return without doing the
 * arithmetic instead of throwing. Invers performs Gauss-Jordan elimination with full pivoting in
 * place.
 */
package com.zenbetia.tools.coordinateconvert.util;

/**
 * 矩阵操作类,包括矩阵的初始化,加、减、乘两个矩阵,乘一个数字,矩阵转置,矩阵求逆
 */
public class EMatrix 
{
	/**
	 * Set by the constructor and used as loop bounds by every operation.
	 */
	private int rows=0;
	private int cols=0;
	/**
	 * 创建矩阵变量
	 */
	public float Matrix[][];
	/**
	 * 矩阵数据结构体,可以直接改变该结构体的数据
	 * @param x 行
	 * @param y 列
	 */
	public EMatrix(int x,int y)
	{
		rows=x;
		cols=y;
		Matrix=new float[rows][cols];
		for (int i=0;i<rows;i++)
		{
			for (int j=0;j<cols;j++)
			{
				Matrix[i][j]=(float)0.0;
			}
		}
	}
	/**
	 * 两个矩阵相加,结果存入A
	 */
	public static EMatrix Add(EMatrix A,EMatrix B)
	{
		// On a size mismatch, A is returned unchanged and no error is raised.
		if ((A.rows!=B.rows) || (A.cols!=B.cols))
		{
			return A;//如果行或者列不相等则返回矩阵
		}
		for (int i=0;i<A.rows;i++)
		{
			for (int j=0;j<B.cols;j++)
			{
				A.Matrix[i][j]+=B.Matrix[i][j];
			}
		}
		return A;
	}
	/**
	 * 矩阵Matrix的所有元素加上一个数v
	 * @param Matrix 矩阵
	 * @param v 加数
	 * @return 结果矩阵
	 */
	public static EMatrix AddValue(EMatrix Matrix, double v)
	{
		for (int i=0;i<Matrix.rows;i++)
		{
			for (int j=0;j<Matrix.cols;j++)
			{
				// v is a double, and the compound assignment casts each sum back to float.
				Matrix.Matrix[i][j] += v;
			}
		}
		return Matrix;
	}
	/**
	 * 两个矩阵相减,结果存入A
	 */
	public static EMatrix Subtract(EMatrix A,EMatrix B)
	{
		if ((A.rows!=B.rows) || (A.cols!=B.cols))
		{
			return A;//如果行或者列不相等则返回矩阵
		}
		for (int i=0;i<A.rows;i++)
		{
			for (int j=0;j<B.cols;j++)
			{
				A.Matrix[i][j] -= B.Matrix[i][j];
			}
		}
		return A;
	}
	/**
	 * 矩阵Matrix的所有元素乘以一个数v
	 * @param Matrix 矩阵
	 * @param v 乘数
	 * @return 结果矩阵
	 */
	public static EMatrix MultiplicationValue(EMatrix Matrix, double v)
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
	 * 两个矩阵相乘(注意:所返回的矩阵行数为X(前一个矩阵行数)列数为Y(后一个矩阵列数))
	 */
	public static EMatrix Multiplication(EMatrix A,EMatrix B)
	{
		// Result is allocated before the size check, so a mismatch returns an A.rows by B.cols
		// matrix of zeros. For example, 2x3 times 3x4 gives a 2x4 result, where each cell is the
		// sum of three products.
		EMatrix Result = new EMatrix(A.rows,B.cols);
		if (A.cols!=B.rows)
		{
			return Result;//如果第一个数据结构体的列数不等于第二个结构体的行数则返回该结构体
		}
		for (int i=0;i<A.rows;i++)
		{
			for (int j=0;j<B.cols;j++)
			{
				float ResultValue=0;
				for (int k=0;k<A.cols;k++)
				{
					ResultValue+=A.Matrix[i][k] * B.Matrix[k][j];
				}
				Result.Matrix[i][j]=ResultValue;
			}
		}
		return Result;
	}
	/**
	 * 矩阵转置
	 */
	public static EMatrix Transpos(EMatrix oldMatrix)
	{
		EMatrix newMatrix=new EMatrix(oldMatrix.cols,oldMatrix.rows);//新的矩阵坐标交换
		for (int i=0;i<oldMatrix.rows;i++)
		{
			for (int j=0;j<oldMatrix.cols;j++)
			{
				// Both branches store the element at the swapped position, because i equals j on
				// the diagonal.
				if (i!=j)
				{
					newMatrix.Matrix[j][i]=oldMatrix.Matrix[i][j];
				}
				else
				{
					newMatrix.Matrix[i][j]=oldMatrix.Matrix[i][j];
				}
			}
		}
		return newMatrix;//返回新的矩阵
	}
	/**
	 * 矩阵求逆(在原矩阵上进行)
	 */
	public static EMatrix Invers(EMatrix r)
	{
		int n=r.rows;
		if (r.rows!=r.cols)
		{
			return r;
		}
		else
		{
			// ik and jk record which row and which column were swapped into pivot position k, so
			// the swaps can be undone after elimination.
			int ik[] = new int[n];
			int jk[] = new int[n];
			for (int k=0; k<n;k=k+1)
			{
				//查找r[i][j]中最大的元素
				float max=0;
				// Full pivoting searches the whole submatrix from row k and column k for the
				// largest absolute value, which limits float rounding error.
				for (int i=k;i<n;i=i+1)
				{
					for (int j=k;j<n;j=j+1)
					{
                        float Absmax=Math.abs(r.Matrix[i][j]);//取绝对值
                        if (Absmax > max)
                        {
	                    	max = Absmax;
	                    	ik[k] = i;
	                    	jk[k] = j;
                        }
					}
				}
				//行交换
				if (ik[k] != k)
				{
					for (int j=0; j<n; j++)
					{
		                float temp=r.Matrix[k][j];
			            r.Matrix[k][j]=r.Matrix[ik[k]][j];
			            r.Matrix[ik[k]][j]=temp;
					}
				}
				if (jk[k]!=k)
				{
					for (int j=0; j<n; j++)
					{
						float temp=r.Matrix[j][k];
						r.Matrix[j][k]=r.Matrix[j][jk[k]];
						r.Matrix[j][jk[k]]=temp;
					}
				}
				//作变换
		        r.Matrix[k][k]=1/r.Matrix[k][k];
		        for (int j=0; j<n; j++)
		        {
		          	if (j!=k)
		           	{
		               r.Matrix[k][j]=r.Matrix[k][j]*r.Matrix[k][k];
		          	}
		        }
		        for (int i=0; i<n;i++)
		        {
		        	if (i!=k)
		        	{
		        		for (int j=0;j<n;j++)
		          		{
		              	  	if(j!=k)
		                 	{
		                     	r.Matrix[i][j]=r.Matrix[i][j]-r.Matrix[i][k]*r.Matrix[k][j];
		                 	}
		                }
		            }
		        }
		        for (int i=0; i<n; i++)
		        {
		           	if(i!=k)
		              	r.Matrix[i][k]=-r.Matrix[i][k]*r.Matrix[k][k];
		        }
		    }
			// The pivot swaps are undone in reverse order with rows and columns exchanged: a
			// column swap made during elimination is undone as a row swap, and a row swap as a
			// column swap.
			for (int k=n-1; k>=0;k--)
			{
				if (jk[k] != k)
				{
					for (int j=0; j<n; j++)
					{
		                float temp=r.Matrix[k][j];
			            r.Matrix[k][j]=r.Matrix[jk[k]][j];
			            r.Matrix[jk[k]][j]=temp;
					}
				}
				if (ik[k]!=k)
				{
					for (int j=0;j<n;j++)
					{
			            float temp=r.Matrix[j][k];
			            r.Matrix[j][k]=r.Matrix[j][ik[k]];
			            r.Matrix[j][ik[k]]=temp;
					}
				}
			}
			return r;
		}
	}
    /**
     * 输出矩阵元素
     * @return 矩阵元素组成的字符串
     */
    public String MatrixPrint()
    {
    	// The string starts with a newline, each value is followed by a tab, and each row ends
    	// with a newline.
    	String tempPrintStr="\n";
    	for (int i=0;i<rows;i++)
    	{
    		for (int j=0;j<cols;j++)
    		{	
    			tempPrintStr+=(Matrix[i][j])+"\t";
    		}
    		tempPrintStr+="\n";
    	}
    	
    	return  tempPrintStr;
    }

   
    
}
