/*
 * Fits and applies a second-order polynomial mapping from control points. getTransPara takes
 * source x and y values with one observed target value per point and returns six coefficients by
 * least squares. convertValue and convertPoint evaluate such coefficients at a point. The fit
 * builds a design matrix with one row per point, forms the normal equations with multiplication,
 * and inverts the 6×6 product by cofactors using the recursive determinant and minor helpers.
 * convertPoint needs one coefficient set per output axis, X from para1 and Y from para2, in the
 * order constant, x, y, x², y², xy that getTransPara produces.
 */
package com.zenbetia.tools.coordinateconvert;

import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Point;
import com.zenbetia.tools.coordinateconvert.util.EMatrix;

public class ConvertByControlPoint {

	/**
	 * Evaluates a1·x + a2·y + a3·x² + a4·y² + a5·xy + a6, so the constant is read from para1[5],
	 * not from para1[0] as in convertPoint and getTransPara; para1 needs at least six entries.
	 */
	public static double convertValue(Point src, double[] para1){
		double destVal = 0;
		double a1 = para1[0];
		double a2 = para1[1];
		double a3 = para1[2];
		double a4 = para1[3];
		double a5 = para1[4];
		double a6 = para1[5];
		
		double x0 = src.getX();
		double y0 = src.getY();
		
		destVal = a1*x0 + a2*y0 + a3 * x0 * x0 + a4 * y0 * y0 + a5 * x0 * y0 + a6;
		return destVal;
		
	}
	
	/**
	 * Evaluates the six-term polynomial twice with the constant first: para1 gives the new X and
	 * para2 the new Y, both from the unchanged input coordinates.
	 */
	public static Point convertPoint(Point undisPt, double[] para1, double[] para2){
		Point ptDest = new Point();
		double a1 = para1[0];
		double a2 = para1[1];
		double a3 = para1[2];
		double a4 = para1[3];
		double a5 = para1[4];
		double a6 = para1[5];
		
		double x0 = undisPt.getX();
		double y0 = undisPt.getY();
		
		double lng = a1 + a2*x0 + a3*y0 + a4 * x0 * x0 + a5 * y0 * y0 + a6 * x0 * y0;
		
		a1 = para2[0];
		a2 = para2[1];
		a3 = para2[2];
		a4 = para2[3];
		a5 = para2[4];
		a6 = para2[5];
		
		double lat = a1 + a2*x0 + a3*y0 + a4 * x0 * x0 + a5 * y0 * y0 + a6 * x0 * y0;
		
		ptDest.setX(lng);
		ptDest.setY(lat);
		
		return ptDest;
		
	}

	/**
	 * arrZ must hold at least arrX.length values, since it is indexed that far without a check.
	 * Throws when arrX and arrY differ in length or hold fewer than six points, the minimum for
	 * six unknowns.
	 */
	public static float[] getTransPara(float[] arrX,float[] arrY,float[] arrZ) throws EcityException{
		float[] para = new float[6];
		if(arrX.length!=arrY.length)
			throw new EcityException("arrX\u9428\u52ea\u91dc\u93c1\u677f\u62f0arrY\u9428\u52ea\u91dc\u93c1\u9881\u7b09\u7edb\ufffd");
		if(arrX.length<6)
			throw new EcityException("\u93ba\u0443\u57d7\u9410\u572d\u6b91\u6d93\ue045\u669f\u6d93\u5d88\u5158\u704f\u621c\u7c2c6\u6d93\ufffd");
		
		int num = arrX.length;
        // Coordinates are moved by their mean and divided by s, and arrZ[0] is taken off the
        // observed values, so that the float sums and determinants keep range and precision. The
        // fitted coefficients are expanded back below.
        float s = 0, cx = 0, cy = 0;
        for (int i = 0; i < num; i++) {
        	cx += arrX[i] / num;
        	cy += arrY[i] / num;
        }
        // s is the largest absolute x or y distance from the centroid, so scaled coordinates fall
        // in [-1, 1]; example: x values 2 and 6 give cx = 4 and s = 2.
        for (int i = 0; i < num; i++)
        	s = Math.max(s, Math.max(Math.abs(arrX[i] - cx), Math.abs(arrY[i] - cy)));
        // Identical input points give s = 0; using 1 keeps the division below finite.
        if (s == 0)
        	s = 1;
        EMatrix A = new EMatrix(num, 6);
        EMatrix L = new EMatrix(num, 1);

        for (int i = 0; i < num; i++)
        {
        	float x = (arrX[i] - cx) / s;
        	float y = (arrY[i] - cy) / s;
        	// Row layout 1, x, y, x², y², xy fixes the coefficient order of b and para.
        	A.Matrix[i][0] = 1;
            A.Matrix[i][1] = x;
            A.Matrix[i][2] = y;
            A.Matrix[i][3] = x * x;
            A.Matrix[i][4] = y * y;
            A.Matrix[i][5] = x * y;
            // The constant column absorbs the shift by arrZ[0], which is added back to b[0] after
            // solving.
            L.Matrix[i][0] = arrZ[i] - arrZ[0];
        }
        
        // x = inv(AT*A)*AT*L (least squares)
        EMatrix AT = EMatrix.Transpos(A);
       
        EMatrix tmpS1 = new EMatrix(6, 6);
        EMatrix tmpS1Inv = new EMatrix(6, 6);
        EMatrix tmpS2 = new EMatrix(6, 1);
        EMatrix tmpS3 = new EMatrix(6, 1);

        tmpS1.Matrix = multiplication(AT.Matrix,A.Matrix);
        int rows = tmpS1.Matrix.length;
        int colus = tmpS1.Matrix[0].length;
        float[][] srourcarr = tmpS1.Matrix;
        // det1 divides the adjugate below; a zero determinant, as when all points lie on one line,
        // makes the float division give Infinity or NaN instead of throwing.
        float det1 = determinant(srourcarr);
        // cofactor matrix
        float[][] cofactors = new float[srourcarr.length][srourcarr[0].length];
        for (int i = 0; i < srourcarr.length;i++ ) {
			for (int j = 0; j < srourcarr[0].length; j++) {
				float[][] m = minor(srourcarr, i, j);
				// Cofactor sign is (-1)^(i+j): positive on even index sums.
				int zhengfu = i+j;
				if(zhengfu%2 ==0){
					cofactors[i][j] = determinant(m);
				}else{
					cofactors[i][j] =  -determinant(m);
				}
			}
		}
        // inverse = adjugate / determinant
        float[][] trans = transpose(cofactors);
        for (int i = 0; i < rows;i++ ) {
			for (int j = 0; j < colus; j++) {
				trans[i][j] = trans[i][j]/det1;
			}
		}
        tmpS1Inv.Matrix = trans;
        // AT·L is the right-hand side of the normal equations (AT·A)·b = AT·L.
        tmpS2.Matrix = multiplication(AT.Matrix, L.Matrix);
        
        tmpS3.Matrix = multiplication(tmpS1Inv.Matrix,tmpS2.Matrix);
        
        // b fits u = (x - cx) / s and v = (y - cy) / s; expanding it gives the terms in x and y.
        double[] b = new double[6];
        for (int i = 0; i < 6; i++)
        	b[i] = tmpS3.Matrix[i][0];
        b[0] += arrZ[0];
        double u = cx / (double) s, v = cy / (double) s, s2 = (double) s * s;
        // Worked example: s = 2, cx = 4 (u = 2), b1 = 1, b3 = 0.5, others 0 give para[0] = -2 +
        // 0.5·4 = 0, para[1] = (1 - 2·0.5·2)/2 = -0.5 and para[3] = 0.5/4 = 0.125, matching
        // (x-4)/2 + 0.5·((x-4)/2)² = x²/8 - x/2.
        para[0] = (float) (b[0] - b[1] * u - b[2] * v + b[3] * u * u + b[4] * v * v + b[5] * u * v);
        para[1] = (float) ((b[1] - 2 * b[3] * u - b[5] * v) / s);
        para[2] = (float) ((b[2] - 2 * b[4] * v - b[5] * u) / s);
        para[3] = (float) (b[3] / s2);
        para[4] = (float) (b[4] / s2);
        para[5] = (float) (b[5] / s2);
		return para;
	}
	
	/**
	 * Row-by-column product; ex's column count must not exceed sx's row count, and every sum
	 * accumulates in float.
	 */
	public static float[][] multiplication(float[][] ex,float[][] sx){
		float[][] resultarr = new float[ex.length][sx[0].length];
		for (int i = 0; i < ex.length; i++)
		{
			for (int j = 0; j < sx[0].length; j++)
			{
				float cValue = 0;
				for (int k = 0; k < ex[0].length; k++)
				{
					cValue += ex[i][k] * sx[k][j];
				}
				resultarr[i][j] = cValue;
			}
		}
		return resultarr;
	}

	private static float[][] transpose(float[][] arr) {
		int rowNum = arr.length;
		int colNum = arr[0].length;
		float[][] result = new float[colNum][rowNum];
		for (int i = 0; i < colNum; i++) {
			for (int j = 0; j < rowNum; j++) {
				result[i][j] = arr[j][i];
			}
		}
		return result;
	}
    
	/**
	 * Copies arr without row i and column j: entries before i or j keep their index, later rows
	 * and columns shift up or left by one.
	 */
	private static float[][] minor(float[][] arr, int i, int j) {  
        int rowNum = arr.length;  
        int colNum = arr[0].length;  
        float[][] result = new float[rowNum - 1][colNum - 1];  
        for (int m = 0; m < rowNum - 1; m++) {  
            if (m < i) {  
                for (int n = 0; n < colNum - 1; n++) {  
                    if (n < j) {  
                        result[m][n] = arr[m][n];  
                    } else {  
                        result[m][n] = arr[m][n + 1];  
                    }  
                }  
            } else {  
                for (int n = 0; n < colNum - 1; n++) {  
                    if (n < j) {  
                        result[m][n] = arr[m + 1][n];  
                    } else {  
                        result[m][n] = arr[m + 1][n + 1];  
                    }  
                }  
  
            }  
  
        }  
        return result;  
  
    }
    /**
     * Laplace expansion along the first row, recursing through minor down to the 2×2 formula; the
     * input must be square and at least 2×2. A 6×6 matrix takes 360 of the 2×2 evaluations.
     */
    private static float determinant(float[][] arr) {  
        float result = 0;  
        if (arr[0].length != 2) {  
            for (int i = 0; i < arr[0].length; i++) {  
                float[][] temp = minor(arr, 0, i);  
                if(i % 2 ==0){
                	result += arr[0][i] * determinant(temp);
                }else{
                	result -= arr[0][i] * determinant(temp); 
                }
            }  
              
        } else {  
  
            result = arr[0][0] * arr[1][1] - arr[0][1] * arr[1][0];  
        }  
  
        return result;  
    } 

	/**
	 * Converts one fixed point with fixed coefficient sets through convertPoint and prints the
	 * longitude and latitude.
	 */
	public static void main(String[] args) {
		float[] arrx=new float[]{4.57356f,4.68876f,4.83891f,5.61045f,6.2154f,4.51017f};
		float[] arry=new float[]{1.415f,2.04942f,2.61626f,2.61157f,2.21854f,2.37642f};
		float[] arr1=new float[]{112.98727f,113.049126f,113.10446f,113.10505f,113.06763f,113.08068f};
		float[] arr2=new float[]{22.609863f,22.61949f,22.632338f,22.701195f,22.757124f,22.602957f};
		
		try {
			double[] para1 = {112.84268170781434,1.6430857385785202E-07,9.728233976602496E-06,-2.5299792642818897E-13,4.699084003856324E-14,-9.988017357631662E-14};
			double[] para2 = {22.15958667662926,1.0081323146948762E-05,1.0601533553256104E-06,-3.369605213344312E-12,6.012696173200369E-12,-3.08355052646217E-11};
			
			Point src = new Point();
			src.setX(45735.601562);
			src.setY(14250);
			Point destPoint = convertPoint(src,para1,para2);

			System.out.println("lng:"+destPoint.getX() +" lat:"+destPoint.getY());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
