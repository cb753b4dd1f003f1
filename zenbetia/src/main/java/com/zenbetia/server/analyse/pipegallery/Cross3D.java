/*
 * Builds a 3D clip of the workspace for a rectangular area and writes it to a file. Analyse3D
 * turns the request geometry into an option3D and hands it to Cross3d. Cross3d puts the envelope's
 * bounds in order, picks a clip mode and drives a CorrCro3DClass through set-up, clip and
 * Generate3DFile in that order. It returns either the file path or an error string. Errors collect
 * in the static Result_Error, which this class only appends to. main and getWorkspace run the same
 * path against a fixed database connection.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.server.option.PipeGalleryTransectOption;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;

public class Cross3D {
    /**
     * Static, so messages from every Cross3D instance pile up in this one string.
     */
    public static String Result_Error="";

    /**
     * Carries the clip rectangle and a bare file name, which Cross3d turns into a path under the
     * export folder.
     */
    public static class option3D {
        public Envelope 	envelope;
        public String 		filepath;
    }

    /**
     * May be null; Cross3d then records an error but, in rectangle mode, still goes on to clip.
     */
    private IWorkspace workspace=null;

    public Cross3D(IWorkspace workspace){
        this.workspace=workspace;
    }

    // 写入错误信息
    public void write_Error(String info) {
        // Appends with no separator, so two calls leave both messages run together.
        Result_Error += info;
    }
    /**
     * 管廊三维
     */
    public String Analyse3D(PipeGalleryTransectOption option, String exportPath) throws EcityException {
        // Parses option.geometry1 as an envelope (type 5) and casts it to Envelope below.
        Geometry geometry = Geometry.getInstance(option.geometry1, 5, 0);
        option3D option3D= new option3D();
        option3D.envelope=(Envelope) geometry;
        option3D.filepath="3d.p3d";
        // The file is written to "<exportPath>/3d.p3d", in the folder the caller passes.
        return Cross3d(option3D,exportPath);
    }
    /**
     * 管廊三维
     *
     * @param
     * {
     * 		"envelope" : "{xmax:551356.6995148606,ymax:3389784.8753929185,xmin:551302.459823048,ymin:3389747.569068306}",
     * 		"filepath" : "3d.p3d",		// 保存文件路径
     * }
     */
    public String Cross3d(option3D option,String exportPath) throws EcityException {
        // Rewrites the caller's option in place. Calling twice with the same option doubles the
        // prefix, for example "out/out/3d.p3d".
        option.filepath=exportPath+"/"+option.filepath;
        // This new Envelope is replaced at once by the caller's, so the swaps below change
        // option.envelope itself.
        Envelope envelope = new Envelope();
        Point[] points = new Point[5];

        /*****************************************************************************/
        //				数据判断
        /*****************************************************************************/
        envelope = option.envelope;
        // Swaps reversed bounds, for example xmin 10 and xmax 4 become xmin 4 and xmax 10; equal
        // values are left alone.
        if (envelope.xmax < envelope.xmin) {
            double tp = envelope.xmax;
            envelope.setXmax(envelope.xmin);
            envelope.setXmin(tp);
        }
        if (envelope.ymax < envelope.ymin) {
            double tp = envelope.ymax;
            envelope.setYmax(envelope.ymin);
            envelope.setYmin(tp);
        }
        // Corners run lower-left, lower-right, upper-right, upper-left, and the fifth slot reuses
        // the first Point object to close the ring.
        points[0] = new Point(envelope.xmin, envelope.ymin);
        points[1] = new Point(envelope.xmax, envelope.ymin);
        points[2] = new Point(envelope.xmax, envelope.ymax);
        points[3] = new Point(envelope.xmin, envelope.ymax);
        points[4] = points[0];
        /**
         * 需要判断编辑工作区是否给出，如果没有给出则需要提示错误
         */
        if (this.workspace == null)
            write_Error("找不到工作区");

        /*****************************************************************************/
        //				初始化
        /*****************************************************************************/
        int RectTag = 0;

        // With a fresh QueryConfig every pipe name and the layer list are empty, so RectTag stays
        // 0 and the rectangle branch below is taken.
        QueryConfig Rect = new QueryConfig();
        Envelope4 rect = new Envelope4();
        LayerFlags range = new LayerFlags();
        /**
         * 判断裁切方式，如果存在路径指定，取对应的路径点序列，并且使用路径点按照设置的[Rect]来裁切
         */
        if (!Rect.firstPipe.trim().equals("") && this.workspace != null) {
            // RectTag is 1 for one pipe name and 2 when the second and third are also given; a
            // null workspace keeps it at 0.
            RectTag = 1;
            if (!Rect.secondPipe.trim().equals("") && !Rect.thirdPipe.trim().equals(""))
                RectTag = 2;
        }

        /**
         * 获取裁切图层范围
         */
        String[] _range = Rect.layerList.split(",");
        // Each non-blank entry must parse as an int or Integer.valueOf throws; for example "3, 20"
        // sets flags[3] and skips 20, since only 0 to 15 fit.
        for (int i = 0; i < _range.length; i++) {
            if (!_range[i].trim().equals("")) {
                int _layerIndex = Integer.valueOf(_range[i].trim());
                if (_layerIndex >= 0 && _layerIndex < range.flags.length)
                    range.flags[_layerIndex] = 1;
            }
        }
        /**
         * 获取裁切范围-裁切矩形
         */
        if (RectTag == 0) {
            // Copies the configured bounds; the pipe modes leave rect at zero.
            rect.minX=Rect.bounds.minX;
            rect.maxX=Rect.bounds.maxX;
            rect.minY=Rect.bounds.minY;
            rect.maxY=Rect.bounds.maxY;
        } else if (RectTag > 0 && this.workspace == null) {
            // The pipe modes need the workspace, so this returns the accumulated Result_Error text
            // instead of a path.
            write_Error("找不到工作区");
            return Result_Error;
        }

        /*****************************************************************************/
        //				调用裁切函数裁切
        /*****************************************************************************/
        CorrCro3DClass ccdc = new CorrCro3DClass(this.workspace);
        // A clip result at or below zero counts as failure; the message is stored on ccdc and
        // returned in place of a path.
        int clipchai = 0;
        if (RectTag == 0) {
            // The view range must be set before Cro3DPrj is called.
            ccdc.SetViewRange(points);
            clipchai = ccdc.Cro3DPrj();
            if (clipchai <= 0) {
                ccdc.Result_Error = "切割失败";
                return ccdc.Result_Error;
            }
        } else if (RectTag == 1 && Rect.firstPipe.length() > 0) {
            ccdc.SetAPipeFly(Rect.firstPipe);
            clipchai = ccdc.Cro3DPrjFlyAPipe();
            if (clipchai <= 0) {
                ccdc.Result_Error = "切割失败";
                return ccdc.Result_Error;
            }
        } else if (RectTag == 2 && Rect.firstPipe.length() > 0 && !Rect.secondPipe.equals("") && !Rect.thirdPipe.equals("")) {
            ccdc.SetAPipeFly(Rect.firstPipe);
            clipchai = ccdc.Cro3DPrjFlyAPipe1(Rect.secondPipe, Rect.thirdPipe);
            if (clipchai <= 0) {
                ccdc.Result_Error = "切割失败";
                return ccdc.Result_Error;
            }
        }
        // Reached only after the chosen clip call returned a positive value; its own outcome is
        // not checked.
        ccdc.Generate3DFile(option.filepath);

        /*****************************************************************************/
        //				输出文件
        /*****************************************************************************/
        return option.filepath;
    }

    /**
     * Clips a fixed rectangle and writes 3d.p3d into the folder named by the first argument, or
     * "." when there is none, giving ./3d.p3d.
     */
    public static void main(String[] args) throws EcityException {
        option3D option = new option3D();
        Envelope envelope = new Envelope();
        envelope.xmax= 551356.6995148606;
        envelope.ymax= 3389784.8753929185;
        envelope.xmin= 551302.459823048;
        envelope.ymin= 3389747.569068306;
        option.envelope=envelope;
        option.filepath="3d.p3d";
        // getWorkspace returns null if connecting fails, and Cross3d then goes on without a
        // workspace.
        Cross3D cc=new Cross3D(getWorkspace());
       cc.Cross3d(option,args.length > 0 ? args[0] : ".");
    }

    /**
     * 获取矩形信息
     */
    public static Envelope return_rect(Point[] regPoints) {
        // Returns the bounding box of the points, for example (1,5) and (3,2) give xmin 1, xmax 3,
        // ymin 2, ymax 5; an empty array throws on regPoints[0].
        Envelope rect = new Envelope();
        {
            rect.xmax = regPoints[0].getX();
            rect.xmin = regPoints[0].getX();
            rect.ymax = regPoints[0].getY();
            rect.ymin = regPoints[0].getY();
        }
        // Starts at 0, so the first point is compared with itself, which changes nothing.
        for (int arg = 0; arg < regPoints.length; arg++) {
            if (regPoints[arg].getX() > rect.xmax)
                rect.xmax = regPoints[arg].getX();
            if (regPoints[arg].getX() < rect.xmin)
                rect.xmin = regPoints[arg].getX();
            if (regPoints[arg].getY() > rect.ymax)
                rect.ymax = regPoints[arg].getY();
            if (regPoints[arg].getY() < rect.ymin)
                rect.ymin = regPoints[arg].getY();
        }
        return rect;
    }

    public static IWorkspace getWorkspace()  {
        // Connects in gdb mode to a PostgreSQL database.
        ConnectionProperty connectionProperty=new ConnectionProperty();
        connectionProperty.connectionmode="gdb";
        connectionProperty.dbInfo=new DB_INFO("postgresql","localhost:5432:whgl1008","postgres","<password>",1,2);
        IWorkspace ws=null;
        try {
            ws= WorkspaceFactory.getWorkspace(connectionProperty);
            return ws;
        } catch (Exception e) {
            return ws;
        }
    }
}
