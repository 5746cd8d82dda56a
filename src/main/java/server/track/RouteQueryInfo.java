/*
 * Holds the input to MongoTrackServer.queryRouteDest: an optional dest substring, an optional
 * collection suffix, and an ordered list of regions, each a centre point, radius and time window
 * that a destination must have passed through.
 */
package server.track;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RouteQueryInfo
{
    private String dest = null;
    private String collectionPost = null;
    /**
     * Holds RegionInfo entries in insertion order; getRouteRegionList returns this list itself,
     * and queryRouteDest reads it in that order.
     */
    private List routeRegionList = new LinkedList();

    public String getDest()
    {
        return dest;
    }

    public void setDest(String dest)
    {
        this.dest = dest;
    }

    public String getCollectionPost()
    {
        return collectionPost;
    }

    public void setCollectionPost(String collectionPost)
    {
        this.collectionPost = collectionPost;
    }

    public List getRouteRegionList()
    {
        return routeRegionList;
    }

    public boolean addRegion(double lo, double la, int radius, Date startTime, Date endTime)
    {
        // Rejects empty, reversed or over-24-hour windows: 10:00 to 09:00 the next day (23 hours)
        // is accepted, while 10:00 to 10:01 the next day is rejected. This keeps a region within
        // at most two calendar days, which queryOneRegion depends on.
        long diff = endTime.getTime() - startTime.getTime();
        if (diff > 24*60*60*1000 || diff <= 0)
            return false;

        routeRegionList.add(new RegionInfo(lo,la,radius,startTime,endTime));
        return true;
    }

    public class RegionInfo
    {
        private double lo;
        private double la;
        private int radius;
        private Date sTime;
        private Date eTime;

        public RegionInfo(double lo, double la, int radius, Date sTime, Date eTime)
        {
            this.lo = lo;
            this.la = la;
            this.radius = radius;
            this.sTime = sTime;
            this.eTime = eTime;
        }

        /**
         * Compares year, month and date in the default time zone; a true result lets
         * queryOneRegion read a single day collection.
         */
        public boolean isSameDay()
        {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(sTime);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(eTime);

            return (   c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                    && c1.get(Calendar.DATE) == c2.get(Calendar.DATE));
        }

        public double getLo()
        {
            return lo;
        }

        public double getLa()
        {
            return la;
        }

        public int getRadius()
        {
            return radius;
        }

        public Date getsTime()
        {
            return sTime;
        }

        public Date geteTime()
        {
            return eTime;
        }
    }
}
