/*
 * Checks how CreditsMenu.update moves from one page to the next. It moves on once the shown page
 * reports finished. A held pointer delays that until the same pointer is released, and with a
 * gamepad any release ends the hold. setUp installs a GameApp built without its constructor, whose
 * platform is a proxy that answers hasGamepad from a field and defaults everything else. It also
 * builds a credits menu with two logging pages whose shared log records the order of lifecycle
 * calls.
 */
package com.taltavik.newgameproject.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.Platform;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.newgameproject.levelselect.BaseScreen;
import com.taltavik.newgameproject.levelselect.FakeScreen;

/**
 * The credits pages follow each other once the shown one has finished, unless a pointer is held.
 */
public class CreditsFlowTest {
    /**
     * Shared by both fake pages, so one list shows their calls in the order they happened.
     */
    private final List<String> log = new ArrayList<>();
    private GameApp savedApp;
    /**
     * What the platform proxy returns for hasGamepad; a test sets it before touching the menu.
     */
    private boolean gamepad;
    private CreditsMenu credits;
    private FakeScreen first;
    private FakeScreen second;

    @Before
    public void setUp() {
        savedApp = GameApp.instance;
        GameApp app = ScreenTestSupport.allocate(GameApp.class);
        app.platform = (Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[]{Platform.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("hasGamepad")) {
                    return gamepad;
                }
                Class<?> type = method.getReturnType();
                // Every other call gets 0, false or null by return type, so int and boolean
                // methods never get a null that would fail when unboxed.
                return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
            }
        });
        // A fixed seed makes any random choice the menu makes the same on every run.
        app.random = new java.util.Random(1);
        GameApp.instance = app;

        credits = ScreenTestSupport.allocate(CreditsMenu.class);
        first = new FakeScreen(0, "first", log);
        second = new FakeScreen(0, "second", log);
        credits.menuItems = new BaseScreen[]{first, second};
        credits.selectedItem = first;
        // One empty frame, so the menu has an entry to work with.
        credits.entries = new ArrayList<CreditFrame>();
        credits.entries.add(new CreditFrame());
        credits.pageInterval = 0.05f;
        // A pointer id no test uses, so at the start no pointer counts as held.
        credits.heldPointer = -999;
    }

    @After
    public void tearDown() {
        GameApp.instance = savedApp;
    }

    @Test
    public void aFinishedPageGivesWayToTheNextOne() {
        // An unfinished page is only activated; the selection stays.
        credits.update();
        assertSame(first, credits.selectedItem);
        first.finished = true;
        credits.update();
        assertSame(second, credits.selectedItem);
        // On a switch the old page, activated on the first update, hides, then the new page shows
        // and is activated.
        assertEquals(Arrays.asList("first.activate", "first.hide", "second.show", "second.activate"), log);
    }

    @Test
    public void aHeldPointerKeepsTheFinishedPageUntilThatPointerIsReleased() {
        first.finished = true;
        // Pointer 3 is held; releasing pointer 2 keeps the hold, and only releasing 3 lets the
        // page change.
        credits.onTouchDown(3, 100, 100);
        credits.update();
        assertSame(first, credits.selectedItem);
        credits.onTouchUp(2, 100, 100);
        credits.update();
        assertSame(first, credits.selectedItem);
        credits.onTouchUp(3, 100, 100);
        credits.update();
        assertSame(second, credits.selectedItem);
    }

    @Test
    public void withAGamepadAnyReleaseEndsTheHold() {
        gamepad = true;
        first.finished = true;
        credits.onTouchDown(3, 100, 100);
        // With a gamepad, releasing pointer 0 ends the hold that pointer 3 started.
        credits.onTouchUp(0, 100, 100);
        credits.update();
        assertSame(second, credits.selectedItem);
    }

    @Test
    public void aFrameDrawsItsItemsInOrder() {
        final List<String> drawn = new ArrayList<>();
        CreditFrame frame = new CreditFrame(new RenderItem("back") {
            @Override
            public void render(PolygonSpriteBatch batch) {
                drawn.add("back");
            }
        }, new RenderItem("front") {
            @Override
            public void render(PolygonSpriteBatch batch) {
                drawn.add("front");
            }
        });
        // A null batch is enough here, since these items only record their names.
        frame.draw(null);
        assertEquals(Arrays.asList("back", "front"), drawn);
    }
}
