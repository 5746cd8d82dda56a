/*
 * Thins a run of track points, keeping only those that stray from a straight chord by more than a
 * tolerance. getSimplifyNodes walks the points once with a working run that starts at an anchor;
 * isDeleteNode appends each new point and checks every interior point against the line from the
 * anchor to the newest point through checkDistance. When one strays too far, the point before the
 * newest one is kept and becomes the next anchor. The first and last points are always in the
 * output, and the input comes back unchanged unless startServer has run.
 */
package server.track;

import com.lorvazo.base.InfoContainer;
import com.lorvazo.server.BasicServer;
import com.lorvazo.track.TrackIO;

import java.awt.geom.Line2D;
import java.util.ArrayList;

public class TrackSampleServer extends BasicServer
{
    private static TrackSampleServer instance = new TrackSampleServer();
    /**
     * Tolerance in scaled units: coordinates are multiplied by scale, 100000, so 10 units equal
     * 0.0001 degrees.
     */
    private int sampleDis = 10;
    private int scale = 100000;

    public static TrackSampleServer getSingleInstance()
    {
        return instance;
    }

    /**
     * Example with tolerance 10: for A, B, C, where B lies 0.0002 degrees off the line AC, A
     * becomes the anchor, then the run [A,B,C] shows B 20 units off, so B is kept and the run
     * restarts as [B,C], giving A, B, C; with B on the line the output is A, C.
     */
    public InfoContainer[] getSimplifyNodes(InfoContainer[] node,int sampleDistance)
    {
        InfoContainer[] finalnode;
        if (isRunning && node != null && node.length >= 2)
        {
            ArrayList newlinknode = new ArrayList();
            //工作list：记录本次简化时的关键点
            int finalnohao[] = new int[node.length];
            //简化后还需要保存点的标记
            int nodenoshu = 0;
            for (int i = 0; i < node.length; i++)
            {
                InfoContainer nodei = node[i];
                int oki = isDeleteNode(nodei,newlinknode,sampleDistance);
                if (oki == 1)
                {
                    if (i == 0)
                    {
                        finalnohao[i] = i;
                        nodenoshu++;
                        newlinknode = new ArrayList();
                        newlinknode.add(nodei);
                    }
                    else
                    {
                        finalnohao[i-1] = i-1;
                        nodenoshu++;
                        newlinknode = new ArrayList();
                        newlinknode.add(node[i-1]);
                        newlinknode.add(nodei);
                    }
                }
            }

            // The count includes the first anchor, which fills slot 0, and the one extra slot
            // holds the last point.
            finalnode = new InfoContainer[nodenoshu+1];
            nodenoshu = 1;
            finalnode[0] = node[0];

            for (int i = 0; i < node.length; i++)
            {
                if (finalnohao[i] != 0)
                {
                    finalnode[nodenoshu] = node[i];
                    nodenoshu++;
                }
            }

            finalnode[nodenoshu] = node[node.length - 1];
        }
        else
            finalnode = node;

        return finalnode;
    }

    public InfoContainer[] getSimplifyNodes(InfoContainer[] node)
    {
        return getSimplifyNodes(node,sampleDis);
    }


    /**
     * Returns 1 when the run is empty, so the caller starts the run, or when any interior point
     * strays beyond the tolerance. Otherwise it appends nodei to the run and returns 0.
     */
    private int isDeleteNode(InfoContainer nodei,ArrayList newlinknode,int sampleDistance)
    {
        int oki = 0;

        if (newlinknode.size() == 0)
        {
            oki = 1;
        }
        else if (newlinknode.size() == 1)
        {
            newlinknode.add(nodei);
        }
        else
        {
            newlinknode.add(nodei);

            InfoContainer node1 = (InfoContainer)newlinknode.get(0);
            InfoContainer node2 = (InfoContainer)newlinknode.get(newlinknode.size()-1);

            // Checks only the interior points, indices 1 to size-2, since the two ends define the
            // line.
            for (int i=0;i < newlinknode.size() - 2;i++)
            {
                InfoContainer nodeii = (InfoContainer)newlinknode.get(i+1);

                oki = checkDistance(nodeii,node1,node2,sampleDistance);

                if (oki == 1)
                {
                    break;
                }
            }
        }
        return oki;
    }


    /**
     * @return 返回1--说明是关键点
     */
    private int checkDistance(InfoContainer nodeii,InfoContainer node1,InfoContainer node2,int sampleDistance)
    {
        // Reads the TrackIO.DEST_LO_FLAG and DEST_LA_FLAG keys; the int cast truncates each scaled
        // value toward zero, so deviations under one unit are lost.
        int lo = (int)(nodeii.getDouble(TrackIO.DEST_LO_FLAG) * scale);
        int la = (int)(nodeii.getDouble(TrackIO.DEST_LA_FLAG) * scale);

        int lo1 = (int)(node1.getDouble(TrackIO.DEST_LO_FLAG) * scale);
        int la1 = (int)(node1.getDouble(TrackIO.DEST_LA_FLAG) * scale);
        int lo2 = (int)(node2.getDouble(TrackIO.DEST_LO_FLAG) * scale);
        int la2 = (int)(node2.getDouble(TrackIO.DEST_LA_FLAG) * scale);

        // ptLineDist measures the distance to the infinite line through both ends, not to the
        // segment, so a point beyond an end can still count as close; the result is truncated
        // before the comparison.
        int length = (int)Line2D.ptLineDist(lo1,la1,lo2,la2,lo,la);
        int return1 = 0;
        if (length > sampleDistance)
            return1 = 1;

        return return1;
    }


    public boolean startServer()
    {
        // sample_distance is optional; a non-numeric value makes Integer.parseInt throw out of
        // startServer before isRunning is set.
        String tempStr = (String)getPara("sample_distance");
        if (tempStr != null && tempStr.trim().length() > 0)
            sampleDis = Integer.parseInt(tempStr.trim());

        isRunning = true;
        return isRunning;
    }
}
