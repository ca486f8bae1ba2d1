/*
 * Pushes dynamic Box2D bodies inside a rectangular zone north, west or east. The constructor reads
 * the level data and keeps the zone both in pixels and in metres. Each update moves the zone by
 * offset when one is set, then, while active, queries the physics world with itself as callback,
 * so reportFixture forces every body found and also rewrites the player's velocity. applyAction
 * can switch the zone off or turn it.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.d.switches.GameAction;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.ListWrapper;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.UserData;

import java.util.Iterator;

public class ForceZone extends GameObject implements QueryCallback, MovableTarget {
	Position forceVector;
	/**
	 * 1 north, 2 west, 3 east; stays 0 when the direction text matches none, which leaves both
	 * force components 0.
	 */
	int direction;
	Rectangle forceArea;
	Rectangle zoneBounds;
	float navigationForce;
	/**
	 * 1 linear, 2 square; other text leaves 0, which reportFixture treats like linear.
	 */
	int forceType;
	float forceX, forceY;
	boolean active;
	GameContext world;
	/**
	 * Entities whose origin was pointed at forceVector, so onStart can clear it again.
	 */
	ListWrapper<PhysicsEntity> affectedBodies;
	boolean avoidEdges;
	
	public ForceZone(String id, float[] origin, float[] size, Dictionary<String, String> data, GameContext world){
		super.typeId = 17;
		name = id;
		position = new Position(origin[0], origin[1]);
		// size holds corner offsets from origin, e.g. origin (100, 50) with size (0, 0, 200, 80)
		// spans x 100 to 300 and y 50 to 130.
		minX = size[0] + origin[0];
		minY = size[1] + origin[1];
		maxX = size[2] + origin[0];
		maxY = size[3] + origin[1];
		
		forceVector = new Position();
		
		String direction = data.get("direction");
		
		if(direction.equalsIgnoreCase("NORTH")){
			this.direction = 1;
			forceVector.set(0, 1);
		} else if(direction.equalsIgnoreCase("WEST")) {
			this.direction = 2;
			forceVector.set(-1, 0);
		} else if(direction.equalsIgnoreCase("EAST")) {
			this.direction = 3;
			forceVector.set(1, 0);
		}
		
		float force = Float.parseFloat(data.getOrDefault("force", "1"));
		
		// e.g. force 2.5 gives forceX 2.5 for EAST, -2.5 for WEST and forceY -2.5 for NORTH.
		switch(this.direction){
		case 1: forceY = -force; break;
		case 2: forceX = -force; break;
		case 3: forceX = force; break;
		}
		
		// Size is max minus min, and 0.01 turns pixels into metres, so a 200 by 80 zone becomes 2
		// by 0.8 for the physics query.
		forceArea = new Rectangle(origin[0] * 0.01f, origin[1] * 0.01f, (maxX-minX) * 0.01f, (maxY-minY) * 0.01f);
		zoneBounds = new Rectangle(origin[0], origin[1], maxX-minX, maxY-minY);
		
		String forceType = data.getOrDefault("forceType", "square");
		if(forceType.equals("linear")){
			this.forceType = 1;
		} else if(forceType.equals("square")) {
			this.forceType = 2;
		}
		
		navigationForce = Float.parseFloat(data.getOrDefault("navigationForce", "0"));
		
		active = true;
		this.world = world;
		affectedBodies = new ListWrapper<PhysicsEntity>();
		avoidEdges = data.getBoolean("avoidGrabbingEdge");
		
		saveState();
	}
	
	@Override
	public void update(){
		// offset comes from setVelocity and is added to position each frame, with the query area
		// following in metres.
		if(offset != null){
			position.x = position.x + offset.x;
			position.y = position.y + offset.y;
			forceArea.setPosition(position.x * 0.01f, position.y * 0.01f);
		}
		
		if(active){
			// Box2D calls reportFixture for each fixture whose bounding box overlaps the area.
			world.physicsWorld.QueryAABB(this, forceArea.left, forceArea.top, forceArea.right, forceArea.bottom);
		}
	}

	@Override
	public void draw(PolygonSpriteBatch spriteBatch, Position point) {
		
	}

	@Override
	public boolean reportFixture(Fixture fixture) {
		Body body = fixture.getBody();
		Object user = fixture.getUserData();
		UserData gameObjectUser;
		if(user != null){
			gameObjectUser = (UserData)user;
			if(gameObjectUser.parent != null && gameObjectUser.parent instanceof PhysicsEntity){
				PhysicsEntity e = (PhysicsEntity)gameObjectUser.parent;
				e.origin = forceVector;
				affectedBodies.add(e);
			}
		}
		
		
		if(body.getType() == BodyDef.BodyType.DynamicBody){
			float forceX = this.forceX;
			float forceY = this.forceY;
			
			//Compute the scale factor of the force
			float forceScale;
			// The square model scales by depth along the push; e.g. EAST over x 2 to 4 with the
			// body at x 3 gives (4 - 3) / 2 = 0.5.
			if(forceType == 2) { // This is a square force model
				switch(direction){
				case 1: forceScale = (body.getPosition().y - forceArea.top) / (forceArea.bottom-forceArea.top); break;
				case 2: forceScale = (body.getPosition().x - forceArea.left) / (forceArea.right-forceArea.left); break;
				case 3: forceScale = (forceArea.right-body.getPosition().x) / (forceArea.right-forceArea.left); break;
				default: forceScale = 1;
				}
			} else {
				forceScale = 1;
			}

			// The true argument wakes a sleeping body so the push applies.
			body.applyForceToCenter(forceX * forceScale, forceScale * forceY, true);
			
			// For the player the body's horizontal speed is also scaled by navigationForce, 0 by
			// default, and its vertical speed is zeroed.
			if(world.levelManager.player.bodyFixture == fixture){
				world.levelManager.player.body2.setLinearVelocity(world.levelManager.player.body2.getLinearVelocity().x * navigationForce, 0);
				if(avoidEdges){
					// Set again every frame the player stays inside, when avoidGrabbingEdge is on.
					world.levelManager.player.ledgeGrabCooldown = 5;
				}
				
			}
		}
		
		// Returning true keeps the query going, so every overlapping fixture is reported.
		return true;
	}

	
	@Override
	public boolean applyAction(GameAction ca){
		boolean finished = true;
		if(ca.params != null){
			active = ca.params.optBoolean("activate", active);
			// The direction index, forceVector and forceX, forceY turn together; the force read
			// back along the old forceVector keeps its strength.
			if(ca.params.has("direction")){
				String direction = ca.params.optString("direction");
				// e.g. EAST with forceX 3 reads 3 * 1 = 3; turning NORTH sets forceY -3, which
				// reads back as 0 - (-3 * 1) = 3.
				float force = forceX * forceVector.x - forceY * forceVector.y;
				if(direction.equalsIgnoreCase("NORTH")){
					this.direction = 1;
					forceVector.set(0, 1);
					forceX = 0;
					forceY = -force;
				} else if(direction.equalsIgnoreCase("WEST")) {
					this.direction = 2;
					forceVector.set(-1, 0);
					forceX = -force;
					forceY = 0;
				} else if(direction.equalsIgnoreCase("EAST")) {
					this.direction = 3;
					forceVector.set(1, 0);
					forceX = force;
					forceY = 0;
				}
			}		
		} else {
			finished = super.applyAction(ca);
		}
		return finished;
	}
	
	
	@Override
	public void onStart(){
		// Releases the entities pushed earlier by nulling their origin, then forgets them.
		Iterator<PhysicsEntity> i = affectedBodies.listIterator();
		while(i.hasNext()){
			i.next().origin = null;
		}

		affectedBodies.clear();
	}

	@Override
	public void stepRotation(float degrees) {
		
	}

	@Override
	public void translate(float x, float y) {
		super.translate(x, y);
		// After the base move, the metre area follows position and the pixel bounds are read back
		// from it times 100.
		forceArea.setPosition(position.x * 0.01f, position.y * 0.01f);
		minX = forceArea.left * 100.0f;
		minY = forceArea.top * 100.0f;
		maxX = forceArea.right * 100.0f;
		maxY = forceArea.bottom * 100.0f;
	}

	@Override
	public void setMoving(boolean moving) {
		
	}

	@Override
	public void rotate(float degrees) {
		// Only the stored rotation changes; the push keeps its axis and getRotation reports 0.
		rotation = degrees;
		
	}

	@Override
	public void setVelocity(float xVelocity, float yVelocity) {
		if(xVelocity == 0 && yVelocity == 0){
			// Zero velocity clears the offset so update stops moving the zone.
			offset = null;
		} else {
			offset = new Position(xVelocity, yVelocity);
		}
	}

	@Override
	public void onActivate() {
		
	}

	@Override
	public float getX() {
		return position.x;
	}

	@Override
	public float getY() {
		return position.y;
	}

	@Override
	public float getRotation() {
		return 0;
	}
}
