/*
 * Turns a GPS task into an ordinary programs task. Each polygon and each play point becomes its
 * own one-layer Program sized to the screen, wrapped in a TaskItem that shares the program's id
 * and priority. When the task's coordinate system is "gcj02", polygon paths and point positions
 * are converted in place to WGS-84 values through PositionUtil. The assembled task goes to
 * ResourceService.addGpsTask, the player block is then cleared and the update broadcast sent, and
 * a Success JSON with the command id is returned. Any exception propagates to the caller.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.contract.model.Coords;
import com.dordador.contract.model.GpsTask;
import com.dordador.contract.model.ImageSource;
import com.dordador.contract.model.Layer;
import com.dordador.contract.model.PlayPoint;
import com.dordador.contract.model.Polygon;
import com.dordador.contract.model.Program;
import com.dordador.contract.model.ProgramsTask;
import com.dordador.contract.model.TaskItem;
import com.dordador.contract.model.VideoSource;
import com.dordador.service.ResourceService;
import com.dordador.service.TaskMessageReceiver;
import com.dordador.util.Configurations;
import com.dordador.util.Gps;
import com.dordador.util.PositionUtil;

import java.util.ArrayList;

public class PlayGpsTaskCommand extends CommandBase {

    /**
     * Action of the broadcast sent once the GPS task is stored; the other task commands in this
     * package send the same value.
     */
    private static String BROADCAST_XXPLAYER_UPDATE_PROGRAM = "BROADCAST_XXP_UPDATE_PROGRAM";

    /**
     * Incoming GPS task; its polygons or points list may be null, in which case that part is
     * skipped.
     */
    public GpsTask task;

    @Override
    public String execute(Context context) throws Exception{
        try{

            // The converted task uses the command id for both _id and cmdId and carries no
            // department at all.
            ProgramsTask task_others = new ProgramsTask();
            task_others._id = this.id;
            task_others._department = null;
            task_others.cmdId = this.id;
            task_others.items = new ArrayList<TaskItem>();

            if(this.task.polygons != null){
                for(Polygon polyItem : this.task.polygons){
                    // Each polygon yields one Program whose id, name and priority come from the
                    // polygon; it is not looped, repeats once, has no schedules, and is marked not
                    // downloaded with size 0.
                    Program program = new Program();
                    // The polygon object itself is stored, not a copy, so the gcj02 conversion
                    // further down is still visible through program.polygon.
                    program.polygon = polyItem;
                    program.point = null;
                    program.__v = 1;
                    program.departmentPriority = 0;
                    program.downloaded = false;
                    program.downloadedSize = 0L;
                    // Width and height come from the configured screen size, and the single source
                    // below sits at 0,0 with that same size, so the media covers the whole screen.
                    program.height = Configurations.getConfigurations(context).getScreenHeight();
                    program.width = Configurations.getConfigurations(context).getScreenWidth();
                    program.id = polyItem._id;
                    program.loop = false;
                    program.name = polyItem.name;
                    program.needDiskspace = 0L;
                    program.playSourceOnTime = false;
                    program.priority = polyItem.priority;
                    program.repeat = 1;
                    program.schedules = null;
                    program.version = 9;

                    Layer layer = new Layer();
                    layer.repeat = false;
                    layer.sources = new ArrayList<>();

                    // The source type is chosen by substring: a mime such as "image/png" gives an
                    // ImageSource, "video/mp4" gives a VideoSource, and any other mime leaves the
                    // layer with no sources.
                    if(polyItem.mime.contains("image")){
                        ImageSource source = new ImageSource();
                        source.height = program.height;
                        source.width = program.width;
                        source.id = polyItem.media;
                        source.index = 0;
                        source.left = 0;
                        source.top = 0;
                        source.md5 = polyItem.md5;
                        source.name = polyItem.name;
                        source.playTime = 0;
                        source.size = polyItem.size;
                        source.mime = polyItem.mime;
                        // A timespan of 0 is treated as unset and becomes 10; any other value, for
                        // example 25, is used as it is.
                        if (polyItem.timespan == 0)
                            source.timeSpan = 10;
                        else
                            source.timeSpan = polyItem.timespan;

                        layer.sources.add(source);
                    } else if (polyItem.mime.contains("video")){
                        VideoSource videoSource = new VideoSource();
                        videoSource.height = program.height;
                        videoSource.width = program.width;
                        videoSource.id = polyItem.media;
                        videoSource.index = 0;
                        videoSource.left = 0;
                        videoSource.top = 0;
                        videoSource.md5 = polyItem.md5;
                        videoSource.name = polyItem.name;
                        videoSource.playTime = 0;
                        videoSource.size = polyItem.size;

                        // Videos get the same default: 0 becomes 10, anything else is kept.
                        if (polyItem.timespan == 0)
                            videoSource.timeSpan = 10;
                        else
                            videoSource.timeSpan = polyItem.timespan;

                        layer.sources.add(videoSource);

                    }

                    // Each program holds exactly one layer, even when that layer ended up with no
                    // sources.
                    program.layers = new ArrayList<Layer>();
                    program.layers.add(layer);

                    // Items are appended in input order, so every polygon item comes before every
                    // point item in the task.
                    TaskItem item = new TaskItem();
                    item._id = program.id;
                    item._program = program;
                    item.priority = program.priority;
                    task_others.items.add(item);

                    // The conversion runs after the item is added, but program.polygon refers to
                    // the same polyItem, so the stored program still sees the converted
                    // coordinates. Only the exact string "gcj02" triggers it; any other system is
                    // left as given.
                    if (this.task.system.equals("gcj02")){
                        for (Coords coord : polyItem.paths) {
                            Gps gps = PositionUtil.gcj_To_Gps84(coord.lat, coord.lng);
                            coord.lat = gps.getWgLat();
                            coord.lng = gps.getWgLon();
                        }
                    }

                }
            }

            // Points follow the polygon template, except that program.point is set and
            // program.polygon is null.
            if(this.task.points != null){
                for (PlayPoint pointItem : this.task.points){

                    Program program = new Program();
                    program.point = pointItem;
                    program.polygon = null;
                    program.__v = 1;
                    program.departmentPriority = 0;
                    program.downloaded = false;
                    program.downloadedSize = 0L;
                    program.height = Configurations.getConfigurations(context).getScreenHeight();
                    program.width = Configurations.getConfigurations(context).getScreenWidth();
                    program.id = pointItem._id;
                    program.loop = false;
                    program.name = pointItem.name;
                    program.needDiskspace = 0L;
                    program.playSourceOnTime = false;
                    program.priority = pointItem.priority;
                    program.repeat = 1;
                    program.schedules = null;
                    program.version = 9;

                    Layer layer = new Layer();
                    layer.repeat = false;
                    layer.sources = new ArrayList<>();

                    if(pointItem.mime.contains("image")){
                        ImageSource source = new ImageSource();
                        source.height = program.height;
                        source.width = program.width;
                        source.id = pointItem.media;
                        source.index = 0;
                        source.left = 0;
                        source.top = 0;
                        source.md5 = pointItem.md5;
                        source.name = pointItem.name;
                        source.playTime = 0;
                        source.size = pointItem.size;
                        source.mime = pointItem.mime;

                        if (pointItem.timespan == 0)
                            source.timeSpan = 10;
                        else
                            source.timeSpan = pointItem.timespan;

                        layer.sources.add(source);
                    } else if (pointItem.mime.contains("video")){
                        VideoSource videoSource = new VideoSource();
                        videoSource.height = program.height;
                        videoSource.width = program.width;
                        videoSource.id = pointItem.media;
                        videoSource.index = 0;
                        videoSource.left = 0;
                        videoSource.top = 0;
                        videoSource.md5 = pointItem.md5;
                        videoSource.name = pointItem.name;
                        videoSource.playTime = 0;
                        videoSource.size = (int)pointItem.size;

                        if (pointItem.timespan == 0)
                            videoSource.timeSpan = 10;
                        else
                            videoSource.timeSpan = pointItem.timespan;

                        layer.sources.add(videoSource);

                    }

                    program.layers = new ArrayList<Layer>();
                    program.layers.add(layer);

                    TaskItem item = new TaskItem();
                    item._id = program.id;
                    item._program = program;
                    item.priority = program.priority;
                    task_others.items.add(item);

                    // A point has a single lat/lng pair, converted in place on pointItem, which
                    // program.point also refers to.
                    if (this.task.system.equals("gcj02")){
                        Gps gps = PositionUtil.gcj_To_Gps84(pointItem.lat, pointItem.lng);
                        pointItem.lat = gps.getWgLat();
                        pointItem.lng = gps.getWgLon();
                    }

                }
            }

            // addGpsTask receives the task only after every polygon and point has been built and
            // converted; if it throws, the block reset and broadcast are skipped.
            ResourceService.CreateResourceService(context).addGpsTask(task_others);

            // Both the stored BLOCK_PLAYER setting and the static TaskMessageReceiver.block_player
            // are set to false before the update broadcast goes out.
            Configurations.getConfigurations(context).setValue("BLOCK_PLAYER", "false");  //阻塞
            TaskMessageReceiver.block_player= false;
            Intent intent = new Intent();
            intent.setAction(BROADCAST_XXPLAYER_UPDATE_PROGRAM);
            context.sendBroadcast(intent);

        }catch(Exception e){
            // The catch only rethrows, so failures reach the caller unchanged and no Success is
            // returned.
            throw e;
        }

        ObjectMapper mapper = new ObjectMapper();	//创建一个ObjectMapper实例，生成Json
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
        // Reached only when the conversion, addGpsTask and the broadcast completed without an
        // exception.
        return mapper.writeValueAsString(new Success(id));

    }

}
