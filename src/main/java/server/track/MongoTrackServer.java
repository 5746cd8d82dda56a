/*
 * Stores vehicle track points in MongoDB, one collection per calendar day, and reads them back.
 * addTrack checks a point and queues a TrackTask on the thread pool built in startServer; the task
 * turns the point into a document with a GeoJSON point under "loc", creates the day's collection
 * and its indexes on first use, and inserts the document. queryTrackInfo walks a time range one
 * day at a time, reading each day's collection in time order through an optional TrackFilter.
 * queryRouteDest keeps the dest values found near every region of a RouteQueryInfo. The other
 * methods depend on the connection pool and thread pool that startServer sets up.
 */
package server.track;

import com.lorvazo.base.GeneralConst;
import com.lorvazo.base.InfoContainer;
import com.lorvazo.server.BasicServer;
import com.lorvazo.server.ServerContainer;
import com.lorvazo.track.TrackFilter;
import com.lorvazo.track.TrackIO;
import com.lorvazo.util.pool.db.mongo.MongoConnPoolServer;
import com.lorvazo.util.pool.thread.ITask;
import com.lorvazo.util.pool.thread.ThreadPool;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.client.DistinctIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.Document;

import server.threadgroup.PoolInfo;
import server.threadgroup.ThreadPoolGroupServer;

public class MongoTrackServer extends BasicServer
{
    /**
     * Keys used both in InfoContainer and as MongoDB field names, except that lo and la are not
     * stored under their own names but packed into the "loc" GeoJSON point.
     */
    public static final String DEST_FLAG = "dest";
    public static final String LO_FLAG = "lo";
    public static final String LA_FLAG = "la";
    public static final String TIME_FLAG = "gps_time";
    public static final String SPEED_FLAG = "speed";
    public static final String STATUS_FLAG = "status";
    public static final String ALARM_STATUS_FLAG = "alarm_status";
    public static final String KILO_FLAG = "kilo";
    public static final String OIL_FLAG = "oil";
    public static final String DIR_FLAG = "dir";
    public static final String RECORD_FLAG = "record_time";

    /**
     * Plain Object instances rather than strings, so these keys never match a document field name
     * copied into an InfoContainer on read; the two time keys bound queryTrackInfo, and the post
     * key picks a collection suffix.
     */
    public static final Object COLLECTION_POST_FLAG = new Object();//collection 后缀支持
    public static final Object Q_START_TIME_FLAG = new Object();
    public static final Object Q_END_TIME_FLAG = new Object();

    private static MongoTrackServer singleInstance = new MongoTrackServer();
    public String trackPoolName = null;
    private MongoConnPoolServer mongoPool = null;
    private String dbName = null;
    /**
     * Prefix of every collection name; getCollectionName appends the date formatted by
     * GeneralConst.YYYYMMDD and an optional suffix.
     */
    private String collectionName = "TRK_";
    private ThreadPool trackThreadPool = null;
    /**
     * Task capacity of the save pool; when it is full, addTrack with isWait keeps retrying.
     */
    private int taskCapacity = 5000;

    public static MongoTrackServer getSingleInstance()
    {
        return singleInstance;
    }

    /**
     * A null db_name means the handle's default database is used. Returns false without setting
     * isRunning if the named connection pool is not registered or if creating the thread pool
     * throws.
     */
    public boolean startServer()
    {
        dbName = getStringPara("db_name");
        // The server name is part of the pool name, so each instance registers its own thread pool
        // in ThreadPoolGroupServer.
        trackPoolName = "MONGO_Module_Track_Save_Pool_" + getServerName();
        mongoPool = (MongoConnPoolServer) ServerContainer.getSingleInstance().getServer(getStringPara("mongo_pool_name"));
        if (mongoPool == null)
        {
            System.out.println("Mongo Pool don't start");
            return false;
        }

        Integer threadNum = getIntegerPara("save_thread_num");
        if (threadNum == null)
            threadNum = 4;
        PoolInfo sInfo = new PoolInfo(ThreadPool.SINGLE_TASK_LIST_POOL,threadNum.intValue(),taskCapacity,true);
        try
        {
            trackThreadPool = ThreadPoolGroupServer.getSingleInstance().createThreadPool(trackPoolName,sInfo);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }

        isRunning = true;
        return isRunning();
    }

    public void stopServer()
    {
        // Clearing trackThreadPool makes later addTrack calls fail with code 1, and clearing
        // mongoPool makes queued TrackTasks fail with code 1 and makes the finally blocks skip the
        // release.
        super.stopServer();
        trackThreadPool = null;
        ThreadPoolGroupServer.getSingleInstance().removeThreadPool(trackPoolName);
        mongoPool = null;
    }

    public boolean addTrack(InfoContainer trackInfo)
    {
        return addTrack(trackInfo,null,false);
    }

    public boolean addTrack(InfoContainer trackInfo,ITrackRecordListener listener)
    {
        return addTrack(trackInfo,listener,false);
    }

    /**
     * Rejections call the listener on the caller's thread: code 1 when the server is not ready,
     * code 2 when a coordinate is out of range. A true result only means the task was queued; the
     * save result reaches the listener later from a pool thread.
     */
    public boolean addTrack(InfoContainer trackInfo,ITrackRecordListener listener,boolean isWait)
    {
        if (!isRunning())
        {
            notifyResult(listener,trackInfo,false,1);
            return false;
        }

        if (trackThreadPool == null)
        {
            notifyResult(listener,trackInfo,false,1);
            return false;
        }

        // Longitude must lie within ±180 and latitude within ±90; for example lo 181.0 is rejected
        // with code 2.
        if(Math.abs(trackInfo.getDouble(LO_FLAG).doubleValue()) > 180.0D
            || Math.abs(trackInfo.getDouble(LA_FLAG).doubleValue()) > 90.0D)
        {
            notifyResult(listener,trackInfo,false,2);
            return false;
        }

        if (isWait)
        {
            // isWait never changes inside the loop, so only a successful addTaskWithReturn ends
            // it; the caller blocks, retrying every 5 seconds.
            while (isWait)
            {
                if(trackThreadPool.addTaskWithReturn(new TrackTask(trackInfo, listener),false))
                    break;
                System.out.println("Track Info Add Error!");
                try
                {
                    Thread.sleep(5000);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // The result of addTask is not checked, so true is returned whether or not the task
            // was accepted.
            trackThreadPool.addTask(new TrackTask(trackInfo,listener));
        }

        return true;
    }

    public List<InfoContainer> queryTrackInfo(InfoContainer queryInfo)
    {
        return queryTrackInfo(queryInfo,null);
    }

    /**
     * Returns null when no database is available or when any exception is thrown. Otherwise the
     * list holds the points of each day in ascending gps_time order, with days in ascending order.
     */
    public List queryTrackInfo(InfoContainer queryInfo, TrackFilter filter)
    {
        Date sTime = queryInfo.getDate(Q_START_TIME_FLAG);
        Date eTime = queryInfo.getDate(Q_END_TIME_FLAG);
        String dest = queryInfo.getString(DEST_FLAG);
        String post = queryInfo.getString(COLLECTION_POST_FLAG);

        List resultList = new LinkedList();
        MongoConnPoolServer.MongoHandle handle = null;

        try
        {
            handle = mongoPool.getMongoHandle();
            MongoDatabase db = null;
            if (dbName == null)
                db = handle.getMongoDatabase();
            else
                db = handle.getMongoDatabase(dbName);

            if (db == null)
                return null;

            // The first window ends at the midnight after sTime, or at eTime if that is earlier.
            // For example, sTime day 1 22:00 and eTime day 3 03:00 give the windows [22:00, day 2
            // 00:00), [day 2 00:00, day 3 00:00) and [day 3 00:00, 03:00), each read from its own
            // day's collection.
            Calendar cal = Calendar.getInstance();
            cal.setTime(sTime);
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date tempStartTime = sTime;
            Date tempEndTime = cal.getTime();
            if (tempEndTime.after(eTime))
                tempEndTime = eTime;

            while(tempStartTime.before(eTime))
            {
                MongoCollection collection = db.getCollection(getCollectionName(tempStartTime,post));
                if (collection != null)
                {
                    // dest must match exactly, and both time bounds are exclusive; batchSize sets
                    // how many documents each round trip fetches.
                    FindIterable able = collection.find(new BasicDBObject(DEST_FLAG,dest)
                            .append(TIME_FLAG,new BasicDBObject("$gt",(Object)tempStartTime)
                                    .append("$lt",(Object)tempEndTime))).sort(new BasicDBObject(TIME_FLAG,1));
                    able.batchSize(1000);
                    MongoCursor<Document> itr = able.iterator();
                    while (itr.hasNext())
                    {
                        Document doc = itr.next();
                        InfoContainer trackInfo = new InfoContainer();
                        Iterator<String> fieldItr = doc.keySet().iterator();
                        while(fieldItr.hasNext())
                        {
                            String key = fieldItr.next();
                            // The GeoJSON point is unpacked back into lo and la, so results use
                            // the same keys as addTrack input; every other field, including _id
                            // and record_time, is copied under its own name.
                            if (key.equals("loc"))
                            {
                                ArrayList loc = (ArrayList)((Document)doc.get(key)).get("coordinates");
                                trackInfo.setInfo(LO_FLAG, (Double)loc.get(0));
                                trackInfo.setInfo(LA_FLAG, (Double)loc.get(1));
                            }
                            else
                                trackInfo.setInfo(key,doc.get(key));
                        }

                        if (filter != null)
                        {
                            // CONTINUE_FLAG keeps the point, BREAK_FLAG keeps it and ends the
                            // whole query at once, and any other value drops the point and goes
                            // on.
                            int result = filter.filterTrack(trackInfo);
                            if (result == TrackFilter.CONTINUE_FLAG)
                                resultList.add(trackInfo);
                            else if (result == TrackFilter.BREAK_FLAG)
                            {
                                resultList.add(trackInfo);
                                // Closes the server cursor before the early return; the finally
                                // block still returns the handle.
                                itr.close();
                                return resultList;
                            }
                        }
                        else
                            resultList.add(trackInfo);
                    }
                }

                // cal already stands at the end of the current window, so that end becomes the
                // next window's start and cal moves on one more day.
                tempStartTime = cal.getTime();
                cal.add(Calendar.DATE, 1);
                tempEndTime = cal.getTime();
                if (tempEndTime.after(eTime))
                    tempEndTime = eTime;
            }

            return resultList;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // Runs on every path, including the early returns, so the handle always goes back to
            // the pool; after stopServer there is no pool.
            if (mongoPool != null)
                mongoPool.releaseMongoHandle(handle);
        }
    }

    /**
     * Intersects the destination lists of all regions: a dest survives only if every region
     * returned it. For example, [x,y,z] and [y,z,w] give [y,z], and a third region returning
     * nothing, or failing with null, ends the loop with an empty list. Returns null only when the
     * server is not running, and an empty list when there are no regions.
     */
    public List<String> queryRouteDest(RouteQueryInfo queryInfo)
    {
        if (!isRunning())
            return null;

        List<String> resultList = null;
        Iterator itr = queryInfo.getRouteRegionList().iterator();
        while(itr.hasNext())
        {
            List<String> tempList = queryOneRegion(queryInfo.getDest(),queryInfo.getCollectionPost(),(RouteQueryInfo.RegionInfo)itr.next());
            if (tempList == null || tempList.size() == 0)
            {
                resultList = new LinkedList<String>();
                break;
            }

            // The first region's list becomes the result itself and is then pruned in place.
            if (resultList == null)
                resultList = tempList;
            else
            {
                Iterator<String> itr1 = resultList.iterator();
                while(itr1.hasNext())
                {
                    if (!tempList.contains(itr1.next()))
                        itr1.remove();
                }
            }

            if (resultList.size() == 0)
                break;
        }

        if (resultList == null)
            resultList = new LinkedList<String>();

        return resultList;
    }

    /**
     * A non-blank dest is matched as a case-insensitive substring; Pattern.quote makes characters
     * such as dots literal. Regions added through addRegion span at most 24 hours, hence at most
     * two calendar days, so a region that is not within one day is split at midnight into two
     * queries on two day collections, merged without duplicates. Returns null on any exception.
     */
    private List<String> queryOneRegion(String dest, String post, RouteQueryInfo.RegionInfo regionInfo)
    {
        MongoConnPoolServer.MongoHandle handle = null;
        try
        {
            handle = mongoPool.getMongoHandle();
            // Longitude goes first, as GeoJSON coordinates require.
            BasicDBList center = new BasicDBList();
            center.put(0,regionInfo.getLo());
            center.put(1,regionInfo.getLa());

            Pattern pattern = null;
            if (dest != null && dest.trim().length() > 0)
                pattern = Pattern.compile("^.*"+Pattern.quote(dest)+".*$", Pattern.CASE_INSENSITIVE);
            List<String> list = null;

            if (regionInfo.isSameDay())
            {
                list = queryOneDay(handle,pattern,post,center,regionInfo.getRadius(),regionInfo.getsTime(),regionInfo.geteTime());
            }
            else
            {
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(regionInfo.getsTime());
                endCal.add(Calendar.DATE, 1);
                endCal.set(Calendar.HOUR_OF_DAY,0);
                endCal.set(Calendar.MINUTE,0);
                endCal.set(Calendar.SECOND,0);
                endCal.set(Calendar.MILLISECOND,0);
                list = queryOneDay(handle,pattern,post,center,regionInfo.getRadius(),regionInfo.getsTime(),endCal.getTime());
                List<String> tempList = queryOneDay(handle,pattern,post,center,regionInfo.getRadius(), endCal.getTime(),regionInfo.geteTime());
                String s;
                for(Iterator<String> itr = tempList.iterator();itr.hasNext();)
                {
                    if(!list.contains(s=itr.next()))
                        list.add(s);
                }
            }

            return list;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (mongoPool != null)
                mongoPool.releaseMongoHandle(handle);
        }
    }

    /**
     * Combines the optional dest pattern, an exclusive time window and a $near search limited by
     * $maxDistance, which for a GeoJSON point is in metres; $near relies on the 2dsphere index
     * that TrackTask creates. distinct gives each dest once.
     */
    private List<String> queryOneDay(MongoConnPoolServer.MongoHandle handle, Pattern destPattern, String post, BasicDBList center, int radius, Date sTime, Date eTime)
    {
        List<String> resultList = new LinkedList<String>();
        MongoCollection collection = handle.getMongoDatabase(dbName)
                .getCollection(getCollectionName(sTime,post));

        if (collection != null)
        {
            BasicDBObject query = new BasicDBObject();
            if (destPattern != null)
                query = query.append(DEST_FLAG,destPattern);
            query = query.append(TIME_FLAG,new BasicDBObject("$gt",(Object)sTime)
                    .append("$lt",(Object)eTime));
            query = query.append("loc",new BasicDBObject("$near",new BasicDBObject("$geometry",
                    new BasicDBObject("type","Point").append("coordinates",(Object)center))
                    .append("$maxDistance",Integer.valueOf(radius))));
            DistinctIterable able = collection.distinct(DEST_FLAG,query,String.class);
            MongoCursor<String> itr = able.iterator();
            while(itr.hasNext())
                resultList.add(itr.next());

        }

        return resultList;
    }

    public List querySnapshotAtTime(Date atTime)
    {
        return querySnapshotAtTime(null,atTime);
    }

    public List querySnapshotAtTime(String collectionPost,Date atTime)
    {
        return null;
    }

    /**
     * With post "1", or "_1", the name is "TRK_", then the formatted date, then "_1"; a null or
     * empty post adds no suffix.
     */
    private String getCollectionName(Date date, String post)
    {
        if (post == null || post.length() == 0)
            post = "";
        else if (!post.startsWith("_"))
            post = "_" + post;

        return collectionName + GeneralConst.YYYYMMDD.format(date) + post;
    }

    private void notifyResult(ITrackRecordListener listener,InfoContainer trackInfo, boolean isSuccess, int errorCode)
    {
        if (listener != null)
            listener.result(isSuccess,trackInfo,errorCode);
    }

    /**
     * Demo: starts a connection pool whose host and port can be changed with the mongo.ip and
     * mongo.port system properties, registers it so startServer can find it by name, then lists
     * destinations seen within 100 metres of one point over the last 23 hours in collections with
     * suffix "1".
     */
    public static void main(String[] argv) throws Exception
    {
        MongoConnPoolServer pool = new MongoConnPoolServer();
        pool.setServerName("test_pool");
        // -Dmongo.ip and -Dmongo.port point the demo at another server
        pool.addPara("ip",System.getProperty("mongo.ip","192.168.0.118"));
        pool.addPara("port",System.getProperty("mongo.port","56660"));
        pool.startServer();
        ServerContainer.getSingleInstance().addServer(pool);

        MongoTrackServer server1 = new MongoTrackServer();
        server1.addPara("db_name","itop_2025");
        server1.addPara("mongo_pool_name","test_pool");
        server1.startServer();

        RouteQueryInfo info = new RouteQueryInfo();
        info.setCollectionPost("1");
        // A 23-hour window stays inside addRegion's 24-hour limit; if addRegion returned false,
        // the region would simply be missing from the query.
        info.addRegion(121.59490,31.20865,100,new Date(System.currentTimeMillis() - 23*60*60*1000),new Date());
        List<String> resultList = server1.queryRouteDest(info);
        Iterator<String> itr = resultList.iterator();
        while(itr.hasNext())
        {
            System.out.println(itr.next());
        }
    }

    /**
     * One queued save of a single point, run on a save pool thread; it reports to the listener
     * with code 0 on success and code 1 on any failure.
     */
    private class TrackTask implements ITask
    {
        private InfoContainer trackInfo = null;
        private ITrackRecordListener listener = null;

        public TrackTask(InfoContainer trackInfo,ITrackRecordListener listener)
        {
            this.trackInfo = trackInfo;
            this.listener = listener;
        }

        public Object getFlag()
        {
            return null;
        }

        public String getDesc()
        {
            return null;
        }

        public boolean execute() throws Exception
        {
            if (mongoPool == null)
            {
                notifyResult(listener,trackInfo,false,1);
                return false;
            }

            final Document doc = new Document();
            // Fields are written in a fixed form; kilo and oil are added only when present, and
            // record_time holds the save time, not the GPS time.
            doc.put(DEST_FLAG,trackInfo.getInfo(DEST_FLAG));

            BasicDBList  coordinates = new BasicDBList();
            coordinates.put(0,trackInfo.getDouble(LO_FLAG));
            coordinates.put(1,trackInfo.getDouble(LA_FLAG));
            doc.put("loc",new BasicDBObject("type","Point").append("coordinates",(Object) coordinates));

            doc.put(TIME_FLAG,trackInfo.getDate(TIME_FLAG));
            doc.put(SPEED_FLAG,trackInfo.getDouble(SPEED_FLAG));
            doc.put(STATUS_FLAG,trackInfo.getInteger(STATUS_FLAG));
            doc.put(ALARM_STATUS_FLAG,trackInfo.getInteger(ALARM_STATUS_FLAG));

            if (trackInfo.getInfo(KILO_FLAG) != null)
                doc.put(KILO_FLAG,trackInfo.getDouble(KILO_FLAG));
            if (trackInfo.getInfo(OIL_FLAG) != null)
                doc.put(OIL_FLAG,trackInfo.getDouble(OIL_FLAG));
            doc.put(DIR_FLAG,trackInfo.getInteger(DIR_FLAG));
            doc.put(TrackIO.DEST_LOCATE_FLAG,trackInfo.getInteger(TrackIO.DEST_LOCATE_FLAG));
            doc.put(RECORD_FLAG,new Date());

            // The collection follows gps_time rather than record_time, so a point that arrives
            // late still lands in the collection that queryTrackInfo reads for its day.
            String curCollectionName = getCollectionName((Date)doc.get(TIME_FLAG), trackInfo.getString(COLLECTION_POST_FLAG));

            MongoConnPoolServer.MongoHandle handle = null;
            try
            {
                handle = mongoPool.getMongoHandle();
                MongoDatabase db = null;
                if (dbName == null)
                    db = handle.getMongoDatabase();
                else
                    db = handle.getMongoDatabase(dbName);

                if (db == null)
                {
                    notifyResult(listener, trackInfo, false, 1);
                    return false;
                }

                MongoCollection collection = db.getCollection(curCollectionName);
                // getCollection never returns null: a day's first point creates the collection,
                // one save thread at a time
                synchronized (MongoTrackServer.this)
                {
                    if (!db.listCollectionNames().into(new ArrayList<String>()).contains(curCollectionName))
                    {
                        // The 2dsphere index on loc serves the $near search in queryOneDay, and
                        // the dest and gps_time indexes serve the lookups and sort in
                        // queryTrackInfo.
                        db.createCollection(curCollectionName);
                        collection = db.getCollection(curCollectionName);
                        collection.createIndex(new BasicDBObject("loc","2dsphere"));
                        collection.createIndex(new BasicDBObject(DEST_FLAG,1));
                        collection.createIndex(new BasicDBObject(TIME_FLAG,1));
                    }
                }

                if (collection != null)
                   collection.insertOne(doc);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                notifyResult(listener,trackInfo,false,1);
                return false;
            }
            finally
            {
                if (mongoPool != null)
                    mongoPool.releaseMongoHandle(handle);
            }

            // Success is reported only after insertOne has returned without an exception.
            notifyResult(listener,trackInfo,true,0);
            return true;
        }

    }
}
