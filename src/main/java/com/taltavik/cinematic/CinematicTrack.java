/*
 * Builds and plays one actor's part of a Cinematic. create turns each known JSON section of the
 * actor's entry into a Timeline of Keyframes. update then steps a frame counter one unit per call
 * in the current direction, letting each timeline advance and apply itself to the owner. Every
 * parser reads times as floats and truncates them to whole frames, sorts the keyframes, starts at
 * the first and takes the last keyframe's time as the frame count. Reaching lastFrame, or 0 when
 * reversed, reports completion to the Cinematic.
 */
package com.taltavik.cinematic;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.PolygonMesh;
import com.taltavik.timeline.tween.ColorTween;
import com.taltavik.timeline.tween.HoldTween;
import com.taltavik.timeline.tween.MeshUvTween;
import com.taltavik.timeline.tween.MeshVertexTween;
import com.taltavik.timeline.tween.PointTween;
import com.taltavik.timeline.tween.ScaleTween;
import com.taltavik.timeline.tween.ActionTween;
import com.taltavik.timeline.tween.Timeline;
import com.taltavik.timeline.tween.RotationTween;

public class CinematicTrack {
    /**
     * Shared by all tracks and starting at 0 when the class loads, so each new track takes the
     * next id.
     */
    private static int idCounter;
    /**
     * Timelines built by create, one per non-empty section, except that gameAction can add two.
     */
    public ActionQueue<Timeline> keyframeTracks;
    /**
     * 1 plays forward and -1 backward; reverse flips it.
     */
    public int direction;
    /**
     * Highest frameCount among keyframeTracks, or Integer.MIN_VALUE when none were built.
     */
    public int lastFrame;
    /**
     * Passed to every timeline call in update; create does not set it, so setOwner must run before
     * update.
     */
    GameObject owner;
    /**
     * Next frame to play; starting at -1 means the first forward update processes frame -1 before
     * frame 0.
     */
    private int currentFrame;
    private int uid; // Unique id of this track
    public Cinematic cinematic;

    static {
        CinematicTrack.idCounter = 0;
    }

    private CinematicTrack() {
        this.keyframeTracks = new ActionQueue<>();
        this.direction = 1;
        this.currentFrame = -1;
        this.uid = CinematicTrack.idCounter++;
    }


    public static CinematicTrack create(final JsonValue jsonValue, final Cinematic cinematic, final GameObject gameObject) {
        final CinematicTrack cinematicTrack = new CinematicTrack();
        cinematicTrack.cinematic = cinematic;
        // A section that is absent or empty is skipped; keys must match exactly, including case.
        final JsonValue locationJson = jsonValue.get("Location");
        if (locationJson != null) {
            if (locationJson.size > 0) {
                parseLocationTrack(cinematicTrack, locationJson);
            }
        }
        final JsonValue rotationJson = jsonValue.get("ROTATION");
        if (rotationJson != null) {
            if (rotationJson.size > 0) {
                parseRotationTrack(cinematicTrack, rotationJson, gameObject);
            }
        }
        final JsonValue actionJson = jsonValue.get("gameAction");
        if (actionJson != null) {
            if (actionJson.size > 0) {
                // One gameAction list feeds two timelines: entries containing "animation" go to a
                // HoldTween and the rest to an ActionTween.
                parseAnimationTrack(cinematicTrack, actionJson);
                parseActionTrack(cinematicTrack, actionJson);
            }
        }
        final JsonValue uvJson = jsonValue.get("UVS");
        if (uvJson != null) {
            if (uvJson.size > 0) {
                parseUvTrack(cinematicTrack, uvJson);
            }
        }
        final JsonValue vertexJson = jsonValue.get("Vertices");
        if (vertexJson != null) {
            if (vertexJson.size > 0) {
                parseVertexTrack(cinematicTrack, vertexJson, gameObject);
            }
        }
        final JsonValue scaleJson = jsonValue.get("Scale");
        if (scaleJson != null) {
            if (scaleJson.size > 0) {
                parseScaleTrack(cinematicTrack, scaleJson, gameObject);
            }
        }
        final JsonValue colorJson = jsonValue.get("color");
        if (colorJson != null) {
            if (colorJson.size > 0) {
                parseColorTrack(cinematicTrack, colorJson, gameObject);
            }
        }
        // Runs after every parser so lastFrame covers all the timelines that were built.
        cinematicTrack.computeLastFrame();
        return cinematicTrack;
    }


    private static void parseUvTrack(final CinematicTrack cinematicTrack, final JsonValue jsonValue) {
        final MeshUvTween meshUvTween = new MeshUvTween();
        meshUvTween.keyframes = new Keyframe[jsonValue.size];
        for (int i = 0; i < jsonValue.size; ++i) {
            final int time = (int) Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));
            final Keyframe keyframe = new Keyframe(time);
            // Only "LINEAR" maps to 0; any other interpolation name maps to 1.
            keyframe.interpolation = (jsonValue.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
            keyframe.index = i;
            // Expects meshes written as bracketed lists of parenthesised pairs, such as
            // "[(0.1,0.2),(0.3,0.4)]". Splitting on "],[" separates the meshes and splitting on
            // "),(" separates the points. Leftover brackets and parentheses are then stripped from
            // the ends.
            final String[] meshes = jsonValue.get(i).getString("UVS").split("],\\[");
            meshes[0] = meshes[0].replace("[", "");
            meshes[meshes.length - 1] = meshes[meshes.length - 1].replace("]", "");
            keyframe.points = new PolygonMesh[meshes.length];
            for (int j = 0; j < meshes.length; ++j) {
                keyframe.points[j] = new PolygonMesh();
                final String[] points = meshes[j].split("\\),\\(");
                points[0] = points[0].replace("[", "").replace("(", "");
                points[points.length - 1] = points[points.length - 1].replace("]", "").replace(")", "");
                // Each point takes five floats, but only slots 3 and 4 are filled here, with the
                // pair. For the example above the mesh gets 10 floats: 0.1 and 0.2 at 3 and 4, and
                // 0.3 and 0.4 at 8 and 9.
                keyframe.points[j].vertices = new float[points.length * 5];
                for (int k = 0; k < keyframe.points[j].vertices.length; k += 5) {
                    final String[] coords = points[k / 5].split(",");
                    keyframe.points[j].vertices[k + 3] = Float.parseFloat(coords[0]);
                    keyframe.points[j].vertices[k + 4] = Float.parseFloat(coords[1]);
                }
            }
            meshUvTween.keyframes[i] = keyframe;
        }
        // Sorting comes before reading keyframes[0] and the last entry, so current and frameCount
        // follow time order, not input order.
        meshUvTween.sortKeyframes();
        meshUvTween.current = meshUvTween.keyframes[0];
        meshUvTween.frameCount = meshUvTween.keyframes[meshUvTween.keyframes.length - 1].time;
        cinematicTrack.keyframeTracks.add(meshUvTween);
    }


    private static void parseVertexTrack(final CinematicTrack cinematicTrack, final JsonValue jsonValue, final GameObject gameObject) {
        final MeshVertexTween meshVertexTween = new MeshVertexTween();
        meshVertexTween.keyframes = new Keyframe[jsonValue.size];
        for (int i = 0; i < jsonValue.size; ++i) {
            final int time = (int) Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));
            final Keyframe keyframe = new Keyframe(time);
            keyframe.interpolation = (jsonValue.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
            keyframe.index = i;
            // Same string layout as UVS, read from the "verts" key.
            final String[] meshes = jsonValue.get(i).getString("verts").split("],\\[");
            meshes[0] = meshes[0].replace("[", "");
            meshes[meshes.length - 1] = meshes[meshes.length - 1].replace("]", "");
            keyframe.points = new PolygonMesh[meshes.length];
            for (int j = 0; j < meshes.length; ++j) {
                keyframe.points[j] = new PolygonMesh();
                final String[] points = meshes[j].split("\\),\\(");
                points[0] = points[0].replace("[", "").replace("(", "");
                points[points.length - 1] = points[points.length - 1].replace("]", "").replace(")", "");
                keyframe.points[j].vertices = new float[points.length * 5];
                for (int k = 0; k < keyframe.points[j].vertices.length; k += 5) {
                    final String[] coords = points[k / 5].split(",");
                    final float px = Float.parseFloat(coords[0]);
                    final float py = Float.parseFloat(coords[1]);
                    // Slots 0 and 1 hold the point transformed by GeometryUtils using the actor's
                    // velocity.z and scale3 x and y, which Cinematic.attach sets before create.
                    // Slots 2 to 4 stay zero.
                    keyframe.points[j].vertices[k + 0] = GeometryUtils.offsetPointScaled(0.0f, 0.0f, px, py, gameObject.velocity.z, gameObject.scale3.x, gameObject.scale3.y);
                    keyframe.points[j].vertices[k + 1] = GeometryUtils.offsetPointRotatedScaled(0.0f, 0.0f, px, py, gameObject.velocity.z, gameObject.scale3.x, gameObject.scale3.y);
                }
            }
            meshVertexTween.keyframes[i] = keyframe;
        }
        meshVertexTween.sortKeyframes();
        meshVertexTween.current = meshVertexTween.keyframes[0];
        meshVertexTween.frameCount = meshVertexTween.keyframes[meshVertexTween.keyframes.length - 1].time;
        cinematicTrack.keyframeTracks.add(meshVertexTween);
    }


    private static void parseActionTrack(final CinematicTrack cinematicTrack, final JsonValue jsonValue) {
        final ActionTween actionTween = new ActionTween();
        final Keyframe[] keyframes = new Keyframe[jsonValue.size];
        int index = 0;
        for (int i = 0; i < jsonValue.size; ++i) {
            final String action = jsonValue.get(i).getString("action").replace("'", "");
            // Entries whose action text contains "animation" are left to parseAnimationTrack.
            if (!action.contains("animation")) {
                final float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));
                // The text is split on "|", and only the first part is trimmed into action while
                // parts keeps every piece untrimmed. Example: "open | door" gives action "open"
                // and parts "open " and " door". Interpolation is never read here, so it stays 0.
                final String[] parts = action.split("\\|");
                final Keyframe keyframe = new Keyframe((int) time);
                keyframe.index = index;
                keyframe.action = parts[0].trim();
                keyframe.actionParts = parts;
                keyframes[index] = keyframe;
                ++index;
            }
        }
        // If every entry was an animation, no ActionTween is added, so it cannot affect lastFrame.
        if (index == 0) {
            return;
        }
        // Copies only the filled slots so the keyframe array holds no nulls.
        actionTween.keyframes = new Keyframe[index];
        for (int j = 0; j < actionTween.keyframes.length; ++j) {
            actionTween.keyframes[j] = keyframes[j];
        }
        actionTween.sortKeyframes();
        actionTween.current = actionTween.keyframes[0];
        actionTween.frameCount = actionTween.keyframes[actionTween.keyframes.length - 1].time;
        cinematicTrack.keyframeTracks.add(actionTween);
    }


    private static void parseScaleTrack(final CinematicTrack cinematicTrack, final JsonValue jsonValue, final GameObject gameObject) {
        final ScaleTween scaleTween = new ScaleTween();
        scaleTween.keyframes = new Keyframe[jsonValue.size];
        for (int i = 0; i < jsonValue.size; ++i) {
            final float x = Float.parseFloat(jsonValue.get(i).getString("x").replace("'", ""));
            final float y = Float.parseFloat(jsonValue.get(i).getString("y").replace("'", ""));
            final float z = Float.parseFloat(jsonValue.get(i).getString("z").replace("'", ""));
            final float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));
            final Keyframe keyframe = new Keyframe((int) time);
            keyframe.interpolation = (jsonValue.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
            keyframe.index = i;
            // Values are stored relative to the actor's scale3: x 2 with scale3.x 0.5 gives 4. A
            // zero scale component yields an infinite or NaN float rather than an exception.
            keyframe.offsetX = x / gameObject.scale3.x;
            keyframe.offsetY = y / gameObject.scale3.y;
            keyframe.offsetZ = z / gameObject.scale3.z;
            scaleTween.keyframes[i] = keyframe;
        }
        scaleTween.sortKeyframes();
        scaleTween.current = scaleTween.keyframes[0];
        scaleTween.frameCount = scaleTween.keyframes[scaleTween.keyframes.length - 1].time;
        cinematicTrack.keyframeTracks.add(scaleTween);
    }


    private static void parseAnimationTrack(final CinematicTrack cinematicTrack, final JsonValue jsonValue) {
        final HoldTween holdTween = new HoldTween();
        final Keyframe[] keyframes = new Keyframe[jsonValue.size];
        int index = 0;
        for (int i = 0; i < jsonValue.size; ++i) {
            final String action = jsonValue.get(i).getString("action").replace("'", "");
            if (action.contains("animation")) {
                final float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));
                // Needs at least four "|" parts: an unused first part, the animation name, a frame
                // and a loop flag. Example: "animation|walk|3|1" gives name "walk", frame 3 and
                // loops true. Fewer parts throw ArrayIndexOutOfBoundsException, and a non-integer
                // frame or flag throws NumberFormatException.
                final String[] parts = action.split("\\|");
                final int frame = Integer.parseInt(parts[2].trim());
                final int loopFlag = Integer.parseInt(parts[3].trim());
                final Keyframe keyframe = new Keyframe((int) time);
                keyframe.interpolation = (jsonValue.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
                keyframe.index = index;
                keyframe.animationName = parts[1].trim();
                // The name is resolved to an id once, here, through AnimRegistry.
                keyframe.animationId = AnimRegistry.getAnimationId(keyframe.animationName);
                keyframe.animationFrame = frame;
                keyframe.loops = (loopFlag == 1);
                keyframes[index] = keyframe;
                ++index;
            }
        }
        if (index == 0) {
            return;
        }
        holdTween.keyframes = new Keyframe[index];
        for (int j = 0; j < holdTween.keyframes.length; ++j) {
            holdTween.keyframes[j] = keyframes[j];
        }
        holdTween.sortKeyframes();
        holdTween.current = holdTween.keyframes[0];
        holdTween.frameCount = holdTween.keyframes[holdTween.keyframes.length - 1].time;
        cinematicTrack.keyframeTracks.add(holdTween);
    }


    private static void parseColorTrack(final CinematicTrack cinematicTrack, final JsonValue jsonValue, final GameObject gameObject) {
        final ColorTween colorTween = new ColorTween();
        colorTween.keyframes = new Keyframe[jsonValue.size];
        for (int i = 0; i < jsonValue.size; ++i) {
            // Channels are stored exactly as given, with no clamping to a range.
            final float red = Float.parseFloat(jsonValue.get(i).getString("red").replace("'", ""));
            final float green = Float.parseFloat(jsonValue.get(i).getString("green").replace("'", ""));
            final float blue = Float.parseFloat(jsonValue.get(i).getString("blue").replace("'", ""));
            final float alpha = Float.parseFloat(jsonValue.get(i).getString("alpha").replace("'", ""));
            final float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));
            final Keyframe keyframe = new Keyframe((int) time);
            keyframe.interpolation = (jsonValue.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
            keyframe.index = i;
            keyframe.red = red;
            keyframe.green = green;
            keyframe.blue = blue;
            keyframe.alpha = alpha;
            colorTween.keyframes[i] = keyframe;
        }
        colorTween.sortKeyframes();
        colorTween.current = colorTween.keyframes[0];
        colorTween.frameCount = colorTween.keyframes[colorTween.keyframes.length - 1].time;
        cinematicTrack.keyframeTracks.add(colorTween);
    }


    private static void parseLocationTrack(final CinematicTrack cinematicTrack, final JsonValue jsonValue) {
        final PointTween pointTween = new PointTween();
        pointTween.keyframes = new Keyframe[jsonValue.size];
        for (int i = 0; i < jsonValue.size; ++i) {
            final float x = Float.parseFloat(jsonValue.get(i).getString("x").replace("'", ""));
            final float y = Float.parseFloat(jsonValue.get(i).getString("y").replace("'", ""));
            final float z = Float.parseFloat(jsonValue.get(i).getString("z").replace("'", ""));
            final float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));
            final Keyframe keyframe = new Keyframe((int) time);
            keyframe.interpolation = (jsonValue.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
            keyframe.index = i;
            // Positions are stored as given, unlike rotation and scale, which are made relative to
            // the actor.
            keyframe.offsetX = x;
            keyframe.offsetY = y;
            keyframe.offsetZ = z;
            pointTween.keyframes[i] = keyframe;
        }
        pointTween.sortKeyframes();
        pointTween.current = pointTween.keyframes[0];
        pointTween.frameCount = pointTween.keyframes[pointTween.keyframes.length - 1].time;
        cinematicTrack.keyframeTracks.add(pointTween);
    }


    private static void parseRotationTrack(final CinematicTrack cinematicTrack, final JsonValue jsonValue, final GameObject gameObject) {
        final RotationTween rotationTween = new RotationTween();
        rotationTween.keyframes = new Keyframe[jsonValue.size];
        for (int i = 0; i < jsonValue.size; ++i) {
            final float x = Float.parseFloat(jsonValue.get(i).getString("x").replace("'", ""));
            final float y = Float.parseFloat(jsonValue.get(i).getString("y").replace("'", ""));
            final float z = Float.parseFloat(jsonValue.get(i).getString("z").replace("'", ""));
            final float time = Float.parseFloat(jsonValue.get(i).getString("time").replace("'", ""));
            final Keyframe keyframe = new Keyframe((int) time);
            keyframe.interpolation = (jsonValue.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
            keyframe.index = i;
            // Stored as deltas from the actor's velocity vector as set in attach: z 90 with
            // velocity.z 30 gives 60.
            keyframe.offsetX = x - gameObject.velocity.x;
            keyframe.offsetY = y - gameObject.velocity.y;
            keyframe.offsetZ = z - gameObject.velocity.z;
            rotationTween.keyframes[i] = keyframe;
        }
        rotationTween.sortKeyframes();
        rotationTween.current = rotationTween.keyframes[0];
        rotationTween.frameCount = rotationTween.keyframes[rotationTween.keyframes.length - 1].time;
        cinematicTrack.keyframeTracks.add(rotationTween);
    }


    public void update() {
        // Plays only inside the range: up to lastFrame going forward, down to 0 going backward.
        // Outside it, each call does nothing until rewind or reverse moves the counter.
        if ((this.direction != 1 || this.currentFrame <= this.lastFrame) && (this.direction != -1 || this.currentFrame >= 0)) {
            // Completion is reported at the end frame, before that frame's timelines are applied.
            // It fires once per pass because the counter then leaves the range.
            if ((this.direction == 1 && this.currentFrame == this.lastFrame) || (this.direction == -1 && this.currentFrame == 0)) {
                this.cinematic.onTrackFinished(this.owner, this);
            }
            for (int i = 0; i < this.keyframeTracks.size(); ++i) {
                final Timeline timeline = this.keyframeTracks.get(i);
                // A timeline is applied only when advance says so; both calls see the frame before
                // it is stepped.
                if (timeline.advance(this.owner, this.currentFrame, this.direction)) {
                    timeline.apply(this.owner, this.currentFrame);
                }
            }
            this.currentFrame += this.direction;

            // Clamping to -1 and lastFrame + 1 parks the counter just outside the range. Example:
            // forward with lastFrame 10 processes -1 through 10, reports at 10 and stops at 11.
            if (this.currentFrame > this.lastFrame + 1) {
                this.currentFrame = this.lastFrame + 1;
            }

            if (this.currentFrame < -1) {
                this.currentFrame = -1;
            }
        }
    }


    public void setOwner(final GameObject owner) {
        this.owner = owner;
    }


    public void computeLastFrame() {
        // With no timelines the result stays Integer.MIN_VALUE, so update's forward check fails at
        // once and such a track never plays.
        int lastFrame = Integer.MIN_VALUE;
        for (int i = 0; i < this.keyframeTracks.size(); ++i) {
            if (lastFrame < this.keyframeTracks.get(i).frameCount) {
                lastFrame = this.keyframeTracks.get(i).frameCount;
            }
        }
        this.lastFrame = lastFrame;
    }


    public void rewind() {
        // Starts just outside the range so the first update processes the edge frame: -1 forward,
        // lastFrame + 1 backward. Each timeline then restarts for that direction.
        this.currentFrame = -1;

        if (this.direction == -1) {
            this.currentFrame = this.lastFrame + 1;
        }

        for (int i = 0; i < this.keyframeTracks.size(); ++i) {
            this.keyframeTracks.get(i).restart(this.direction);
        }
    }


    public void reverse() {
        // currentFrame is left as it is, so playback continues from the current frame the other
        // way.
        this.direction = -this.direction;
        for (int i = 0; i < this.keyframeTracks.size(); ++i) {
            this.keyframeTracks.get(i).swapKeyframes();
        }
    }


    public int getId() {
        return this.uid;
    }
}
