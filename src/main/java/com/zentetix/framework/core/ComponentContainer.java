/*
 * Hosts a single base-component fragment plus a left drawer menu, and routes menu choices,
 * activity results and back presses through them. On creation with saved state marked by
 * onSaveInstanceState, it removes restored fragments, relaunches AppSplashActivity and finishes.
 * Otherwise it loads the layout. Both paths end in addBaseComponent, which places one
 * MIABaseComponentContainer in R.id.fragmentContainer, and onResume builds the drawer menu. A menu
 * selection is only recorded and the drawer closed. The drawer's close callback then runs
 * onMenuClosed, which launches an activity or swaps the fragment, and clears the recorded
 * selection.
 */
package com.zentetix.framework.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.zentetix.framework.R;
import com.zentetix.framework.components.MIABaseComponentContainer;
import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.ConfigurationUtils;
import com.zentetix.framework.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import static com.zentetix.framework.logger.Channel.DEBUG;
import static com.zentetix.framework.logger.Logger.onChannel;

/**
 * The MIA activity container, which specialize and extend main content from different configurations files
 * defined by different components
 * The component container load content from the configuration argument
 * the content is loaded via fragment based solution
 */
public class ComponentContainer extends UIServiceBaseActivity implements MIABaseMenuSlidingContainer
        .OnMenuListener
{
    /**
     * The fragment manager that supports NavigationFactory by providing the right content as fragments
     */
    private FragmentManager fragmentManager;
    /**
     * The container for all base/custom components (e.g. navbar etc...)
     */
    private MIABaseComponentContainer mIABaseComponentContainer;
    /**
     * The instance Id where to specialize your configuration / behaviour of MIA Framework
     */
    private String instance_id = null;
    /**
     * The controller configuration retrieved from the storage as JSONObject
     */
    private JSONObject configuration;

    /**
     * The menuContainer that holds and controls the modules shown in the left menu
     */
    private MIABaseMenuSlidingContainer menuContainer = null;
    /**
     * The left menu drawer
     */
    private DrawerLayout menu_drawer;
    /**
     * The left menu selection result
     */
    private String activityName = null;
    /**
     * Together with activityName and intent, -1 means no pending legacy selection; onMenuClosed
     * acts only when all three are set, then resets them.
     */
    private int position = -1;
    /**
     * Intent from the last menu selection; onActivityResult also falls back to its "message" extra
     * when the result data carries none.
     */
    private Intent intent = null;
    /**
     * Set once the menu view is added to the drawer; while non-null, setLeftMenu and
     * onDrawerOpened only restyle the login views instead of rebuilding.
     */
    private View menuView;
    private LinearLayout leftDrawerContainer;
    private InputMethodManager inputManager;

    /**
     * onActivityResult treats a match on either the request code or the result code as carrying an
     * encoded message.
     */
    public static int MESSAGE_STATUS_OK = 300;

    /**
     * Created lazily on the first drawer slide with trigger event "releaseTouch" and reused for
     * every later slide.
     */
    private MessageModel releaseTouchMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        onChannel(DEBUG, "# ON CREATE");

        super.onCreate(savedInstanceState);

        // Registration happens before the branch below, so even an instance that immediately
        // finishes is added to the stack.
        UIService.addActivityToLevelStack(this);

        // The "onInstanceSaved" marker is written only by onSaveInstanceState, so its presence
        // means this activity is being recreated from saved state; instead of restoring, the state
        // is discarded and the app restarts from the splash screen.
        if (savedInstanceState != null && savedInstanceState.containsKey("onInstanceSaved"))
        {
            savedInstanceState.remove("onInstanceSaved");

            // Resets the stored menu position so the menu rebuilt after restart is created with
            // position 0.
            AppPreference.getInstance(this).putInt("menu_last_pos", 0);

            try
            {
                onChannel(DEBUG, "# REMOVING PREVIOUS FRAGMENTS FROM THIS CONTAINER");

                // Each restored non-null fragment is removed in its own committed transaction; any
                // exception is only printed.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();

                if (fragments != null)
                {
                    for (Fragment fragment : fragments)
                    {
                        if (fragment != null)
                        {
                            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                        }
                    }
                }

                // Clearing these means addBaseComponent, which still runs after this branch,
                // creates a new container rather than reusing one.
                mIABaseComponentContainer = null;
                configuration = null;
            }
            catch (Exception e)
            { e.printStackTrace(); }

            onChannel(DEBUG, "# RE-LAUNCHING APP-SPLASH-ACTIVITY");

            Intent intent = new Intent(this, AppSplashActivity.class);
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, intent);

            // finish() does not stop this method: addBaseComponent below still runs for this
            // finishing instance.
            finish();
        }
        else
        {
            onChannel(DEBUG, "# CREATING ACTIVITY VIEW");

            try
            {
                // Any failure while hiding the action bar is printed and does not stop view
                // creation.
                if (getActionBar() != null)
                    getActionBar().hide();
            }
            catch (Exception e)
            { e.printStackTrace(); }

            // Cached here only; setLeftMenu and onDrawerOpened fetch it again when needed, since
            // the restart branch above never sets it.
            fragmentManager = getSupportFragmentManager();
            // Used by the drawer listener to hide the soft keyboard when the drawer opens.
            inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            /*  force the layout loading into the impl's */
            setContentView(R.layout.mia_component_container_layout);

            // The drawer menu itself is built later, when onResume calls updateUI.
            onChannel(DEBUG, "% setting left menu from onCreate()");
        }

        /*  add the base component */
        addBaseComponent();
    }

    /**
     * Only forwards to the superclass; the annotation marks it for API 21, where this
     * PersistableBundle overload exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        onChannel(DEBUG, "# ON DESTROY");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        onChannel(DEBUG, "# ON START");
    }


    @Override
    protected void onStop()
    {
        super.onStop();

        onChannel(DEBUG, "# ON STOP");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        onChannel(DEBUG, "# ON RESUME");

        // Re-reads instance id and configuration from the intent each resume; a fragment is placed
        // only when no container exists yet, after which the drawer is built or restyled.
        addBaseComponent();

        updateUI();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        onChannel(DEBUG, "# ON PAUSE");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        onChannel(DEBUG, "# ON RESTART");
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        onChannel(DEBUG, "# ON TRIM MEMORY : " + level);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        onChannel(DEBUG, "# ON SAVE INSTANCE STATE");

        // Marker checked by onCreate to tell a recreation apart from a fresh start.
        outState.putString("onInstanceSaved", "onInstanceSaved");

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        onChannel(DEBUG, "# ON RESTORE INSTANCE STATE");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        /*  catch string message/activity results */
        if (requestCode == MESSAGE_STATUS_OK || resultCode == MESSAGE_STATUS_OK)
        {
            try
            {
                /*  message args */
                String encodedMessage = "";
                // The message is read from the result data, or else from the intent stored by the
                // last menu selection; with no message the empty string is parsed.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("message"))
                    encodedMessage = data.getExtras().getString("message");
                else if (this.intent != null && this.intent.getExtras() != null && this.intent
                        .getExtras().containsKey("message"))
                    encodedMessage = this.intent.getExtras().getString("message");

                /*  create the message and send it to all components */
                Object                message_mode_o = JSONParser.getInstance().parse
                        (encodedMessage, MessageModel.class);
                // When parsing yields something other than a MessageModel, an exception is built
                // and thrown only to print the request code, then caught at once.
                if (message_mode_o instanceof MessageModel)
                {
                    MessageModel message = (MessageModel) message_mode_o;
                    // The parsed message goes to every component through the base container's
                    // dispatcher.
                    MIADispatcher dispatcher = mIABaseComponentContainer.getDispatcher();
                    dispatcher.dispatchMessageToAll(message);
                }
                else
                {
                    try { throw new Exception("Wrong message type with request code : "
                            + requestCode); }
                    catch (Exception e) { e.printStackTrace(); }
                }
            }
            catch (Exception e)
            { e.printStackTrace(); }
        }

        // Whatever happened above, the result is also forwarded to the base container when one
        // exists, then to the superclass.
        if (mIABaseComponentContainer != null)
            mIABaseComponentContainer.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // System back and the navbar back action share the same handling in onBackButton.
        onBackButton();
    }

    @Override
    public void onSectionSelected(String instanceId, String activityName, int position, Intent
            intent) {
        // Nothing is launched here; the stored values are consumed by onMenuClosed once the drawer
        // finishes closing.
        this.instance_id = instanceId;
        this.activityName = activityName;
        this.position = position;
        this.intent = intent;

        // store last position into preferences
        AppPreference.getInstance(this).putInt("menu_last_pos", position);

        // Closing the drawer leads to drawerListener.onDrawerClosed, which calls onMenuClosed.
        onCloseMenu();

    }

    @Override
    public void onCloseMenu() {
        // Relies on menu_drawer having been found by setLeftMenu.
        menu_drawer.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onMenuClosed() {

        /*  Check if this is already an archieved instance. */
        if (instance_id != null && activityName != null && activityName.equalsIgnoreCase
                ("cc_instance_id"))
        {
            // A "cc_instance_id" selection opens the activity that NavigationFactory builds for
            // that instance id.
            Intent intent = NavigationFactory.getInstance().getIntentByInstance(this, instance_id);
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, intent);

            // Cleared so a later drawer close without a new selection does not launch it again.
            instance_id = null;
            activityName = null;
        }
        /* Just for Compatibility, launch a legacy component/activity */
        else if (activityName != null && position != -1 && this.intent != null)
        {
            // Extras of the selected intent are copied onto this activity's intent, and instance
            // id and configuration are then re-read from the merged intent.
            Utils.copyBundleValues(Utils.getBundleValues(this.intent), this.getIntent());
            instance_id = ConfigurationUtils.getInstanceId(this.getIntent());
            configuration = ConfigurationUtils.getConfiguration(this.getIntent(), this
                    .getBaseContext());

            if (configuration.has("legacy_args"))
            {
                // legacy_args go into both the selected intent, used if an activity is launched,
                // and this activity's intent, used if the fragment is replaced.
                JSONObject legacy_args = configuration.optJSONObject("legacy_args");
                Utils.copyBundleValue("legacy_args", legacy_args, this.intent);
                Utils.copyBundleValue("legacy_args", legacy_args, this.getIntent());
            }

            /*  There's no more push type, the activity is a legacy not a component. */
            if (!configuration.has("push_type") && activityName.equalsIgnoreCase("ComponentContainer"))
            {
                /*  Create a new base component. */
                mIABaseComponentContainer = MIABaseComponentContainer.newInstance();

                /*  Instance ID */
                instance_id = ConfigurationUtils.getInstanceId(ComponentContainer.this.getIntent());

                /*  Controller */
                ConcurrentHashMap<String, String> controller = SQLiteHelper.getInstance(ComponentContainer
                        .this).getControllerByInstanceId(instance_id);
                // Every field of the controller row stored for the instance id is copied onto this
                // intent as an extra, so the configuration read next is rebuilt from it before the
                // new container replaces the current fragment.
                for (Map.Entry<String, String> entry : controller.entrySet())
                    Utils.copyBundleValue(entry.getKey(), entry.getValue(), getIntent());

                configuration = ConfigurationUtils.getConfiguration(getIntent(), getBaseContext());
                mIABaseComponentContainer.setConfiguration(configuration);
                // The container's instance id comes from the selected intent's "instance_id"
                // extra, not from the instance_id field set above.
                mIABaseComponentContainer.setInstance_id(Utils.getBundleValue(this.intent, "instance_id").toString());
                NavigationFactory.getInstance().replaceFragmentAfterPermissionRequests(this, R.id
                        .fragmentContainer, mIABaseComponentContainer);
            }
            else
            {
                // Any other selection starts its own activity with FLAG_ACTIVITY_NO_HISTORY, so it
                // is not kept in the task's history once the user leaves it.
                this.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, intent);
            }

            // Resetting makes the next plain drawer close a no-op unless a new section is
            // selected.
            activityName = null;
            position = -1;
            this.intent = null;
        }
    }

    /**
     * Draw the ui content for this container
     */
    public void updateUI()
    {
        // The menu is set up first so that menuContainer may exist before it is styled.
        setLeftMenu();

        // styling container ui
        if (this.menuContainer != null)
        {
            this.menuContainer.styleView();
        }
    }

    /**
     * setup the final configuration of the menu into the left drawer
     * instance id with his bundle extra
     */
    private void setLeftMenu()
    {
        // Can be null when onCreate took the restart branch.
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();

        if (menu_drawer == null)
        {
            try
            {
                // The drawer is looked up only once; if the view is absent, the call on it throws,
                // the error is printed and menu_drawer stays null, so the block below is skipped.
                menu_drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

                menu_drawer.addDrawerListener(drawerListener);
                // Returning false leaves every touch to the drawer's own handling.
                menu_drawer.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        return false;
                    }
                });
            }
            catch (Exception e)
            { e.printStackTrace(); }
        }

        if (menu_drawer != null)
        {
            if (leftDrawerContainer == null)
                leftDrawerContainer = (LinearLayout) findViewById(R.id.left_drawer);

            if (menuView == null)
            {
                // Menu content is added only when menu navigation is on and this is not a child
                // container; otherwise the drawer is locked closed so it cannot be swiped open.
                if (NavigationHelper.isMenuNavigation() && !NavigationHelper.isChildContainer
                        (this))
                {
                    onChannel(DEBUG, "% adding menu view ...");

                    leftDrawerContainer.removeAllViews();

                    menuView = this.getMenuView();
                    leftDrawerContainer.addView(menuView);
                }
                else
                {
                    onChannel(DEBUG, "% locking menu view !");

                    menu_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
            else if (menuContainer != null)
            {
                // With the menu view already in place, only the login-related views are refreshed.
                onChannel(DEBUG, "% styling menu login views");

                menuContainer.styleLoginViews();
            }
        }
    }

    private void addBaseComponent()
    {
        // These fields are refreshed from the intent on every call, but the container is created
        // and placed only while the field is null.
        instance_id = ConfigurationUtils.getInstanceId(getIntent());
        configuration = ConfigurationUtils.getConfiguration(getIntent(), getBaseContext());

        if (mIABaseComponentContainer == null)
        {
            mIABaseComponentContainer = MIABaseComponentContainer.newInstance();
            mIABaseComponentContainer.setConfiguration(configuration);
            mIABaseComponentContainer.setInstance_id(instance_id);
            NavigationFactory.getInstance().replaceFragmentAfterPermissionRequests(this, R.id
                    .fragmentContainer, mIABaseComponentContainer);
        }
    }


    /**
     * @return The current main menu
     */
    private View getMenuView()
    {
        // Also refreshes instance_id and configuration from the intent as a side effect.
        instance_id = ConfigurationUtils.getInstanceId(getIntent());
        configuration = ConfigurationUtils.getConfiguration(getIntent(), getBaseContext());

        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers =  NavigationFactory
                .getInstance().getControllers(this);
        // Last position saved by onSectionSelected, or 0 after a restart, handed to the factory as
        // the initial selection.
        int val = AppPreference.getInstance(this).getInt("menu_last_pos");

        // lazy load of the view
        if (this.menuContainer == null)
        {
            // The menu container is created once; later calls still fetch controllers and position
            // but only ask the existing container for a new view.
            this.menuContainer = MIAMenuContainerFactory.getContent(controllers, this, this, val);
        }

        return menuContainer.createView();
    }

    /**
     * Helper to perform actions when the main back button is pressed
     */
    private void onBackButton()
    {
        // The mere presence of a "backDisabled" extra, whatever its value, makes back do nothing.
        if (Utils.hasBundleValue(getIntent(), "backDisabled"))
            return;

        ObjectStore objectStore = new ObjectStore(this);
        // A pending "TAB_INTENT_TO" entry cancels the close-previous behaviour for this press and
        // is then removed from the store.
        if (objectStore.contains("TAB_INTENT_TO"))
        {
            //Let's check if we need to remove the closePreviousActivityOnBackPressed bundle.
            Utils.removeBundleValue(getIntent(), "closePreviousActivityOnBackPressed");
            objectStore.remove("TAB_INTENT_TO");
        }

        // When the extra reads "true" in any letter case, the activity recorded under login is
        // finished before the normal back flow continues.
        if (Utils.hasBundleValue(getIntent(), "closePreviousActivityOnBackPressed") && Utils.getBundleValue
                (getIntent(), "closePreviousActivityOnBackPressed").toString().equalsIgnoreCase("true"))
        {
            if(UIService.activityUnderLogin != null) UIService.activityUnderLogin.finish();
        }

        // if sharePanel or cartPanel are opened, close them and break
        // else do the normal flow (closeMenu, don't pop fragmentManager if empty and so on)
        if (this.sharePanel != null && this.sharePanel.isOpened())
        {
            // Priority is share panel, then cart panel, then drawer and back stack; a panel that
            // reports neither opened nor closed makes this press do nothing.
            this.sharePanel.close();
        }
        else if (this.cartPanel != null && this.cartPanel.isOpened())
        {
            this.cartPanel.close();
        }
        else if ((this.sharePanel == null || this.sharePanel.isClosed()) && (this.cartPanel == null ||
                this.cartPanel.isClosed()))
        {
            // Open drawer: close it; empty back stack: finish the activity; otherwise pop one
            // fragment entry immediately.
            if (menu_drawer.isDrawerOpen(Gravity.LEFT))
            {
                menu_drawer.closeDrawer(Gravity.LEFT);
            }
            else if (fragmentManager.getBackStackEntryCount() == 0)
            {
                finish();
            }
            else
            {
                fragmentManager.popBackStackImmediate();
            }
        }
    }


    /**
     * @param action The navbar left button action: back goes back, any other action opens the menu
     */
    public void onLeftButtonClickListener(MIANavBarComponent.NavbarActions action)
    {
        // Only LEFT_BUTTON_ACTION_BACK goes back; every other action opens the drawer.
        switch (action)
        {
            default:
                menu_drawer.openDrawer(Gravity.LEFT);
                break;

            case LEFT_BUTTON_ACTION_BACK:
                onBackButton();
                break;
        }
    }

    /**
     * Force all components to send a releaseTouch event. It's mainly used to close all virtual keyboards
     */
    private void releaseTouchOnChildren(MIABaseComponentContainer controller)
    {
        // Sent only to components named "list_pull_refresh"; the sole caller creates the message
        // before calling, and a missing container or dispatcher is skipped.
        if (controller != null && controller.getDispatcher() != null)
        {
            controller.getDispatcher().dispatchMessageByComponentName("list_pull_refresh",
                    releaseTouchMessage);
        }
    }

    /**
     * Registered on the drawer by setLeftMenu; its close callback is what triggers handling of a
     * menu selection.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset)
        {
            // Runs on every slide step, so the release message is dispatched repeatedly while the
            // drawer moves.
            if (releaseTouchMessage == null)
            {
                releaseTouchMessage = new MessageModel();
                releaseTouchMessage.setTrigger_event("releaseTouch");
            }

            releaseTouchOnChildren(mIABaseComponentContainer);
        }

        /** Called when a drawer has settled in a completely open state. */
        public void onDrawerOpened(View drawerView)
        {
            // An empty drawer container gets the same build-or-lock treatment as setLeftMenu; when
            // menuView already exists but the container is empty, only the login views are
            // restyled.
            View v = leftDrawerContainer.getChildAt(0);

            if (v == null)
            {
                fragmentManager = getSupportFragmentManager();

                if (menuView == null)
                {
                    if (NavigationHelper.isMenuNavigation() && !NavigationHelper
                            .isChildContainer(ComponentContainer.this))
                    {
                        onChannel(DEBUG, "% adding menu view ...");

                        leftDrawerContainer.removeAllViews();

                        menuView = getMenuView();
                        leftDrawerContainer.addView(menuView);
                    }
                    else
                    {
                        onChannel(DEBUG, "% locking menu view !");

                        menu_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                }
                else if (menuContainer != null)
                {
                    onChannel(DEBUG, "% styling menu login views");

                    menuContainer.styleLoginViews();
                }
            }

            // Once the drawer is fully open, the keyboard of the focused view is hidden, with the
            // manager fetched again if it was never set.
            View view = getCurrentFocus();
            if (view != null)
            {
                if (inputManager == null)
                {
                    inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                }

                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
            }
        }

        /** Called when a drawer has settled in a completely closed state.*/
        public void onDrawerClosed(View drawerView)
        {
            // Runs on every close, but acts only when a selection left instance id or activity
            // name set; a plain close does nothing.
            onMenuClosed();
        }

        /** Called when the drawer motion state changes. The new state will be one of
         STATE_IDLE, STATE_DRAGGING, or STATE_SETTLING. */
        public void onDrawerStateChanged(int newState) {  }
    };

    /**
     * Set if this component have to resize on keyboard enter by (un)setting
     * SOFT_INPUT_ADJUST_RESIZE flag.
     *
     * @param resizeable boolean. True for enabling the resizing, false otherwise.
     */
    public void setResizeableOnKeyboardEnter(boolean resizeable)
    {
        // True chooses ADJUST_RESIZE so the layout shrinks above the keyboard; false chooses
        // ADJUST_PAN so the window shifts instead.
        if (resizeable)
        {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        else
        {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }
}
