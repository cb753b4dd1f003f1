package com.zenbetia.server.analyse.pipegallery;
import com.zenbetia.geometry.Point;
import java.text.DecimalFormat;

public class CorrCro3DClass {

    // Computes the intersection point of two lines, each given by two points; returns null if both lines are vertical.
    public Point jiaodian(Point aPstart, Point aPend, Point bPstart, Point bPend) {
        Point ptInsect = new Point();
        double aPk = 0.0;
        double aPh = 0.0;
        double bPK = 0.0;
        double bPh = 0.0;
        int pk = 0, pk1 = 0; // 保存K_1和K_2是否存在的标识
        // 判断a斜率是否存在
        if (Math.abs(aPstart.getX() - aPend.getX()) < 0.001) {
            pk = 0;
        } else {
            aPk = (aPstart.getY() - aPend.getY()) / (aPstart.getX() - aPend.getX());
            pk = 1;
            // Intercept h = y - k*x.
            aPh = aPstart.getY() - aPk * aPstart.getX();
        }
        // 判断b斜率是否存在
        if (Math.abs(bPstart.getX() - bPend.getX()) < 0.001) {
            pk1 = 0;
        } else {
            bPK = (bPstart.getY() - bPend.getY()) / (bPstart.getX() - bPend.getX());
            pk1 = 1;
            bPh = bPstart.getY() - bPK * bPstart.getX();
        }
        // 判断AB斜率是否都存在
        if (pk == 0 && pk1 == 0) {
            return null;
        } else if (pk == 0) {
            // Line a is vertical, so x is fixed at a's x and y comes from line b.
            ptInsect.setX(aPstart.getX());
            ptInsect.setY(bPK * aPstart.getX() + bPh);
        } else if (pk1 == 0) {
            ptInsect.setX(bPstart.getX());
            ptInsect.setY(aPk * bPstart.getX() + aPh);
        } else {
            // For a (0,0)-(2,2), k=1, h=0, and b (0,2)-(2,0), k=-1, h=2: x = (2-0)/(1+1) = 1, y =
            // 1.
            ptInsect.setX((bPh - aPh) / (aPk - bPK));
            ptInsect.setY(aPk * ptInsect.getX() + aPh);
        }
        // Rounds both coordinates to three decimals through formatted text, so 1.23456 becomes
        // 1.235.
        DecimalFormat df = new DecimalFormat("#.000");
        ptInsect.setX(Double.valueOf(df.format(ptInsect.getX())));
        ptInsect.setY(Double.valueOf(df.format(ptInsect.getY())));
        return ptInsect;
    }

}
