/*
 * Builds a switch from a key/value attribute dictionary. A digit-coded typeID gives category,
 * variant, subtype and an optional fourth mode digit, the offsets give the bounds, and
 * actorAttributes become rows of off/on GameAction pairs. setActivated queues every row's on or
 * off action with ActionManager. An optional timing array, advanced in update, toggles the switch
 * on frame counts derived from onTime and offTime in milliseconds. When intermediate attributes
 * are present, their grid replaces the action grid and carries the destination rows as end and
 * start actions. reset restores position, timers, the latch count and any movers.
 */
package com.taltavik.d.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.MovableTarget;
import com.taltavik.gameobject.TimedMover;
import com.taltavik.hazards.CollidableEntity;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;

import java.util.Iterator;

import org.json.JSONObject;

public abstract class BaseSwitch extends CollidableEntity {
	public int subtype;
	public boolean swipe = false;

	/**
	 * The typeID must have at least three characters, each parsed as a single digit; e.g. "1214"
	 * gives category 1, variant 2, subtype 1 and mode digit 4, which matches neither mode case.
	 * Any exception, checked or not, is rethrown unchanged through sneakyThrow.
	 */
	public BaseSwitch(String switchName, float[] position, float[] offsets, Dictionary<String, String> keyPairs, GameContext context) {
		super(keyPairs.get("typeID"));
		try {
			typeId = 7;
			this.name = switchName;
			this.typeAttributes = keyPairs;
			String code = keyPairs.get("typeID");
			this.category = Integer.parseInt(code.charAt(0) + "");
			this.variant = Integer.parseInt(code.charAt(1) + "");
			this.subtype = Integer.parseInt(code.charAt(2) + "");

			this.level = context;

			// Offsets are left, top, right, bottom relative to the placement point; e.g. position
			// (100,200) with offsets (-10,-5,10,5) gives bounds 90..110 by 195..205 and a center
			// of (100,200).
			minX = position[0] + offsets[0];
			minY = position[1] + offsets[1];
			maxX = position[0] + offsets[2];
			maxY = position[1] + offsets[3];

			this.position = new Position(GeometryUtils.average(minX, maxX), GeometryUtils.average(minY, maxY));
			// The hit box takes the raw placement point, not minX/minY, as its position.
			hitBox = new Rectangle(position[0], position[1], maxX - minX, maxY - minY);

			switchedOn = false;
			onCount = 0;

			// Times are in milliseconds, and -1 means unset; atomicity 0 selects plain counting in
			// update.
			int onTime = Integer.parseInt(keyPairs.getOrDefault("onTime", "-1"));
			int offTime = Integer.parseInt(keyPairs.getOrDefault("offTime", "-1"));
			int atom = Integer.parseInt(keyPairs.getOrDefault("atomicity", "0"));

			resetOnDie = keyPairs.containsKey("resetOnDie") && Boolean.parseBoolean(keyPairs.get("resetOnDie"));

			if (keyPairs.containsKey("swipe")) {
				swipe = true;
			} else {
				swipe = false;
			}

			// Frames are 16 ms; e.g. onTime 1000 and offTime 500 give {-31, 61, -31, atom, atom},
			// so the counter needs 31 frames to reach 0 (on) and stays on through frame 61, 62
			// frames in all.
			if (onTime != -1 || offTime != -1) {
				// {negative off frames, last on frame, frame counter, atomicity, atomicity countdown}
				timing = new int[]{-offTime / 16, onTime / 16 - 1, -offTime / 16, atom, atom};
				// -999 marks a side with no timer. With offTime -1 the other entries come out as
				// -(-1)/16 = 0, so the counter starts at 0.
				if (offTime == -1) {
					timing[0] = -999;
				} else if (onTime == -1) {
					timing[1] = -999;
				}
			}

			// -999 means no checkpoint; only a single-row grid can supply one, read from its on
			// action's params.
			checkpoint = -999;
			actorGrid = parseAttributeGrid(keyPairs, this, context);
			// When present, the intermediate grid becomes the action grid, so setActivated fires
			// the intermediate actions and the destination rows chained to them.
			intermediateGrid = parseIntermediateGrid(keyPairs, actorGrid, this, context);
			if (intermediateGrid != null) {
				actorGrid = intermediateGrid;
			}

			if (actorGrid.length == 1 && actorGrid[0][1].params.has("checkpoint")) {
				checkpoint = actorGrid[0][1].params.getInt("checkpoint");
			}

			// The fourth digit 1 wraps each MovableTarget in a TimedMover and points both actions
			// of the pair at it; 2 marks the switch one-shot. Slots are rows plus row 0's end
			// actions; e.g. 2 rows and 3 end actions give 5, and non-movable targets leave null
			// slots.
			if (code.length() > 3) {
				children = new TimedMover[actorGrid.length + actorGrid[0][0].endActions.size()];
				switch (Integer.parseInt(code.charAt(3) + "")) {
					case 1:
						for (int i = 0; i < actorGrid.length; i++) {
							GameAction[] partialGrid = actorGrid[i];
							if (partialGrid[0].target instanceof MovableTarget) {
								children[i] = new TimedMover((MovableTarget) partialGrid[0].target, keyPairs);

								if (partialGrid[0].target instanceof MovableTarget) {
									partialGrid[0].target = partialGrid[1].target = children[i];
								}
							}
						}
						// Only the first row has end actions, the chained destination rows; their
						// movers follow the rows' movers in children.
						for (int i = 0; i < actorGrid.length; i++) {
							GameAction[] partialGrid = actorGrid[i];
							for (int j = 0; j < partialGrid[0].endActions.size(); j++) {
								if (partialGrid[0].endActions.get(j).target instanceof MovableTarget) {
									children[actorGrid.length + j] = new TimedMover((MovableTarget) partialGrid[0].endActions.get(j).target, keyPairs);

									if (partialGrid[0].endActions.get(j).target instanceof MovableTarget) {
										// End action j of the off action and start action j of the
										// on action come from the same destination row, so both
										// share one mover.
										partialGrid[0].endActions.get(j).target = partialGrid[1].startActions.get(j).target = children[actorGrid.length + j];
									}
								}
							}
						}
						break;
					case 2:
						oneShot = true;
						break;
				}
			}
			// gridElement[0] is the first comma-separated field of actorAttributes, the target
			// name of the first pair.
			if (keyPairs.containsKey("intermediateActorAttributes")) {
				hasIntermediate = true;
				level.intermediateSwitches.add(this);

				if (keyPairs.containsKey("actorAttributes")) {
					String[] gridElement = GeometryUtils.splitString(keyPairs.get("actorAttributes"), ",");
					level.actorNames.add(gridElement[0]);
				}
			} else {
				hasIntermediate = false;
			}

			saveState();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Decodes "target, format, onValue, offValue". With format "json" both values are JSON
	 * objects, the on object ending at the first "},{"; otherwise each value is stored under the
	 * format word, e.g. "door, open, true, false" gives on {"open":"true"} and off
	 * {"open":"false"}. Returns {off action with code 20, on action with code 21}; a missing comma
	 * makes substring throw, which is rethrown.
	 */
	public static GameAction[] parseAttributePair(String encodedActionPair, GameObject parent, GameContext context) {
		try {
			String trimmedEncoding = encodedActionPair.trim();
			String[] actionElements = new String[4];
			int start = 0;
			int end = 0;
			end = trimmedEncoding.indexOf(',', start);
			actionElements[0] = trimmedEncoding.substring(start, end);
			start = end + 1;
			end = trimmedEncoding.indexOf(',', start);
			actionElements[1] = trimmedEncoding.substring(start, end);
			String valueFormat = actionElements[1].trim();
			start = end + 1;
			if (valueFormat.equals("json")) {
				actionElements[2] = trimmedEncoding.substring(start, trimmedEncoding.indexOf("},{", start) + 1);
				start = trimmedEncoding.indexOf("},{", start) + 2;
			} else {
				actionElements[2] = trimmedEncoding.substring(start, trimmedEncoding.indexOf(',', start));
				start = trimmedEncoding.indexOf(',', start) + 1;
			}
			actionElements[3] = trimmedEncoding.substring(start);

			String partialTargetName = actionElements[0].trim();
			String rawActivationParams = actionElements[2].trim();
			String rawDeactivationParams = actionElements[3].trim();

			GameObject target = context.findObject(partialTargetName);
			JSONObject activationParams;
			JSONObject deactivationParams;
			if (valueFormat.equals("json")) {
				activationParams = new JSONObject(rawActivationParams);
				deactivationParams = new JSONObject(rawDeactivationParams);

			} else {
				activationParams = null;
				deactivationParams = null;
				try {

					activationParams = new JSONObject("{}");
					activationParams.put(valueFormat, rawActivationParams);

					deactivationParams = new JSONObject("{}");
					deactivationParams.put(valueFormat, rawDeactivationParams);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			GameAction[] pair = new GameAction[]{new GameAction(20, target, parent, deactivationParams), new GameAction(21, target, parent, activationParams),};

			return pair;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Splits actorAttributes on "|" and returns one off/on pair per row, in attribute order.
	 */
	public static GameAction[][] parseAttributeGrid(Dictionary<String, String> switchAttributes, GameObject parent, GameContext context) {
		String gridAttribute = switchAttributes.get("actorAttributes");
		String[] encodedActionPairs = GeometryUtils.splitString(gridAttribute, "|");

		GameAction[][] actionGrid = new GameAction[encodedActionPairs.length][];
		for (int i = 0; i < encodedActionPairs.length; i++) {

			GameAction[] pair = parseAttributePair(encodedActionPairs[i], parent, context);

			actionGrid[i] = pair;
		}

		return actionGrid;
	}

	/**
	 * Returns null without intermediateActorAttributes. Otherwise, for every destination row, its
	 * off action is added as an end action of the first intermediate row's off action and its on
	 * action as a start action of that row's on action.
	 */
	private GameAction[][] parseIntermediateGrid(Dictionary<String, String> switchAttributes, GameAction[][] destinationGrid, GameObject parent, GameContext context) {
		if (!switchAttributes.containsKey("intermediateActorAttributes")) {
			return null;
		}
		String gridAttribute = switchAttributes.get("intermediateActorAttributes");
		String[] encodedActionPairs = GeometryUtils.splitString(gridAttribute, "|");

		GameAction[][] actionGrid = new GameAction[encodedActionPairs.length][];
		for (int i = 0; i < encodedActionPairs.length; i++) {
			GameAction[] pair = parseAttributePair(encodedActionPairs[i], parent, context);
			actionGrid[i] = pair;
		}

		for (int i = 0; i < destinationGrid.length; i++) {
			GameAction[] source = actionGrid[0];
			GameAction[] destArr = destinationGrid[i];
			source[0].addOnEndAction(destArr[0]);
			source[1].addOnStartAction(destArr[1]);
		}

		return actionGrid;
	}

	@Override
	public void update() {
		if (timing != null) {
			if (timing[3] == 0) {
				boolean stayOn = (switchedOn && timing[1] != -999);
				boolean stayOff = (!switchedOn && timing[0] != -999);
				if (stayOn || stayOff) {
					timing[2]++;
				}
			} else {
				timing[4]--;
				if (timing[4] <= 0) {
					timing[2] = AnimRegistry.randomInRange(timing[0], timing[1]);
				}
				timing[4] = timing[4] <= 0 ? timing[3] : timing[4];
			}

			// A counter at or above 0, or an on state with no on limit, means on, but the switch
			// only turns itself on when an off timer exists; a negative counter turns it off.
			if (timing[2] >= 0 || (timing[1] == -999 && switchedOn)) {
				if (timing[0] != -999 && !switchedOn) {
					setActivated(true);
				}
			} else if (switchedOn) {
				setActivated(false);
			}

			// Past the last on frame it restarts from the off start. With no off timer it goes to
			// -2, which is below 0, so the switch turns off. With no on limit it never wraps.
			if (timing[1] != -999 && timing[2] > timing[1]) {
				timing[2] = (timing[0] == -999) ? -2 : timing[0];
			}
		}
	}

	@Override
	public void draw(PolygonSpriteBatch polySpriteBatch, Position loc) {
	}

	@Override
	public void onCommand(String message, String[] args) {
		boolean activate = message.equals("activate");
		if (switchedOn != activate) {
			setActivated(activate);
		}
	}

	@Override
	public boolean overlaps(GameObject other) {
		return false;
	}

	@Override
	public boolean applyAction(GameAction action) {
		if (action.params != null) {
			Iterator<?> keys = action.params.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				if (key.equals("move")) {
					String[] translation = action.params.optString("move").split(",");
					float dx = Float.parseFloat(translation[0]);
					float dy = Float.parseFloat(translation[1]);
					this.translate(dx + this.position.x, dy + this.position.y);
				} else if (key.equals("activate")) {
					boolean value = action.params.optBoolean("activate", switchedOn);
					if (switchedOn != value) {
						setActivated(value);
					}
				} else if (timing != null) {
					// Any key other than move or activate retimes the switch. Missing values keep
					// the current ones, converted back to milliseconds; the frames are stored as in
					// the constructor.
					int offTime = action.params.optInt("offTime", (-timing[0] * 16));
					// Missing values round down; e.g. timing[1] of 61 gives (61+1)*16 = 992 ms,
					// and 992/16 - 1 is 61 again.
					int onTime = action.params.optInt("onTime", ((timing[1] + 1) * 16));
					timing[0] = (-offTime / 16);
					timing[1] = (onTime / 16 - 1);

					// The counter restarts at 0 when on and at the off start when off.
					timing[2] = switchedOn ? 0 : timing[0];
				}
			}
		}
		return super.applyAction(action);
	}

	@Override
	public void onStart() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null) {
					children[i].update();
				}
			}
		}
	}

	@Override
	public void translate(float deltaX, float deltaY) {
		super.translate(deltaX, deltaY);
		hitBox.setPosition(deltaX, deltaY);
		minX = hitBox.left;
		minY = hitBox.top;
		maxX = hitBox.right;
		maxY = hitBox.bottom;
	}

	/**
	 * A variant 1 switch latches: once onCount is above 0, every later call, on or off, is
	 * ignored. Rows are queued in order, index 1 when turning on and index 0 when turning off;
	 * each on call counts, and in counting mode the counter is resynced to 0 or to the off start.
	 */
	public void setActivated(boolean activate) {
		if (variant == 1 && onCount > 0) {
			return;
		}
		this.switchedOn = activate;

		for (int i = 0; i < actorGrid.length; i++) {
			if (this.switchedOn) {
				ActionManager.addAction(actorGrid[i][1]);
			} else {
				ActionManager.addAction(actorGrid[i][0]);
			}
		}

		if (activate) {
			onCount++;
		}

		if (timing != null) {
			if (timing[3] == 0) {
				timing[2] = (!this.switchedOn) ? timing[0] : 0;
			}
		}
	}

	@Override
	public boolean onCollide(GameObject obj) {
		return super.onCollide(obj);
	}

	@Override
	public void reset() {
		super.reset();
		// Moves back to the stored position, which also realigns the bounds.
		translate(position.x, position.y);
		if (timing != null) {
			// The counter restarts at the off start and the countdown is reloaded.
			timing[2] = timing[0];
			timing[4] = timing[3];
		}
		// Clears the latch count, then fires the off actions before switchedOn is cleared, so
		// their targets revert too, a latched variant 1 switch's as well.
		onCount = 0;
		if (resetOnDie) {
			setActivated(false);
		}
		// switchedOn is cleared even without resetOnDie, in which case no off actions are queued.
		switchedOn = false;

		if (children != null) {
			for (TimedMover timedMover : children) {
				if (timedMover != null) {
					timedMover.reset();
				}
			}
		}
	}

	// rethrows checked exceptions unchanged without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public Dictionary<String, String> typeAttributes;
	public int category;
	public int variant;

	GameContext level;
	private boolean resetOnDie = false;
	protected Rectangle hitBox;
	protected boolean switchedOn;
	/**
	 * Counts on transitions; above 0 it latches variant 1 switches.
	 */
	protected int onCount;
	/**
	 * Null when neither onTime nor offTime is given, and update then does nothing.
	 */
	protected int[] timing;

	public int checkpoint;

	public GameAction[][] actorGrid;
	public GameAction[][] intermediateGrid;
	/**
	 * Null unless the typeID has a fourth digit; slots may be null.
	 */
	protected TimedMover children[];

	public boolean hasIntermediate;
	protected boolean oneShot;
}
