/*
 * Drives a share panel hosted in an activity. On the first call, open adds a ShareFragment into
 * the panel container; later calls just reopen it, and close, isOpened and isClosed forward to
 * that fragment. dispatch picks a share intent type from the chosen activity's package and class
 * names and passes it, with the current contents map, to ShareIntentDispatcher inside a
 * TaskBuilder work step. Its post step then closes the panel and, for silent dispatches, notifies
 * the DispatchListener. onActivityResult turns known request codes into a confirmation snackbar
 * and a loyalty call whose parameters are built from the same contents.
 */
package com.zentetix.framework.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zentetix.framework.R;
import com.zentetix.framework.core.SessionProvider;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.social.ShareIntentDispatcher.IntentType;
import com.zentetix.framework.utils.LoyaltyManager;
import com.zentetix.framework.utils.TaskBuilder;
import com.zentetix.framework.utils.TaskBuilder.PostOperation;
import com.zentetix.framework.utils.TaskBuilder.PreOperation;
import com.zentetix.framework.utils.TaskBuilder.WorkOperation;
import com.zentetix.framework.utils.UXUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SharePanel
{        
    // --------------------------------------------------------------------------------------------
    // Interfaces
    public interface DispatchListener
    {
        /**
         * Fired from dispatch's post step, and only when the dispatch was started with silent set.
         */
        void onDispatchedSilently();
    }
    
    // --------------------------------------------------------------------------------------------
    // Internal members
    private ShareFragment shareFragment;
    /**
     * Share payload passed to the dispatcher; onActivityResult reads its sectionId and contentId
     * entries, so it must be set before a result arrives.
     */
    private HashMap<String, Object> contents;
    private DispatchListener dispatchListener;
    private FragmentActivity fragmentActivity;
    /**
     * Activities treated as email clients, matched by package name only.
     */
    private ArrayList<ResolveInfo> emailResolveInfos;
    
    // --------------------------------------------------------------------------------------------
    // Constructor & Init
    public SharePanel(FragmentActivity fragmentActivity)
    {
        this.fragmentActivity = fragmentActivity;
    }
    
    // --------------------------------------------------------------------------------------------
    // Beans & Behaviors
    public void updateContents(HashMap<String, Object> contents)
    {
        this.contents = contents;
    }
    
    public void open()
    {
        // The first call creates the fragment, links it back to this panel and commits it into the
        // container, which is brought to front so it draws above its siblings.
        if (shareFragment == null)
        {
            fragmentActivity.findViewById(R.id.custom_share_panel_container).bringToFront();
            shareFragment = ShareFragment.newInstance();
            shareFragment.setSharePanel(this);
            
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.custom_share_panel_container, shareFragment, ShareFragment.class.getSimpleName()).commit();
            shareFragment.open();
        }
        else
        {
            shareFragment.open();
        }
        
    }
    
    public void close()
    {
        // Does nothing before the first open.
        if (shareFragment != null)
        {
            shareFragment.close();
        }
    }
    
    public boolean isOpened()
    {
        return (shareFragment != null) && (shareFragment.isOpened());
    }
    
    /**
     * Like isOpened, this returns false while no fragment exists, so both can be false at once.
     */
    public boolean isClosed()
    {
        return (shareFragment != null) && (shareFragment.isClosed());
    }
    
    public void setEmailResolveInfos(ArrayList<ResolveInfo> emailResolveInfos)
    {
        this.emailResolveInfos = emailResolveInfos;
    }
    
    /**
     * A linear scan comparing package names case-insensitively: any activity from a listed package
     * counts, whatever its class. Returns false when no list has been set.
     */
    public boolean isAnEmailResolveInfo(ResolveInfo checkingResolveInfo)
    {
        boolean isAnEmailResolveInfo = false;
        
        if (emailResolveInfos != null)
        {
            for (ResolveInfo resolveInfo : emailResolveInfos)
            {
                if (checkingResolveInfo.activityInfo.packageName.equalsIgnoreCase(resolveInfo.activityInfo.packageName))
                {
                    isAnEmailResolveInfo = true;
                    break;
                }
            }
        }
        
        return isAnEmailResolveInfo;
    }
    
    public void dispatchSilent(int sdkBuiltin)
    {
        // Gets a ResolveInfo for the built-in code from PackageRetriever and dispatches it with
        // silent set, so the listener is told once the post step runs.
        ResolveInfo resolveInfo = PackageRetriever.createFromBuiltinSdk(sdkBuiltin);
        dispatch(resolveInfo, true);
    }
    
    public void dispatch(final ResolveInfo resolveInfo, final boolean silent)
    {
        TaskBuilder taskBuilder = new TaskBuilder();
        
        taskBuilder.addPreOperation(new PreOperation()
        {
            @Override
            public void doWork()
            {
                Logger.onChannel(Channel.DEBUG, "# PreOperation.doWork()");
            }
        });
        
        taskBuilder.addWorkOperation(new WorkOperation()
        {
            @Override
            public void doWork()
            {
                Logger.onChannel(Channel.DEBUG, "# WorkOperation.doWork()");
                
                // GENERIC is the fallback. The checks below are not exclusive, so a later match
                // replaces an earlier one and the email check has the last word: a package listed
                // in emailResolveInfos is sent as EMAIL even if it matched a check above.
                IntentType intentType = ShareIntentDispatcher.IntentType.GENERIC;
                
                if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.facebook.katana"))
                {
                    intentType = ShareIntentDispatcher.IntentType.FACEBOOK;
                }
                // This type needs both the package and the composer activity class to match; other
                // activities of that package stay GENERIC.
                if ((resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.twitter.android"))
                 && (resolveInfo.activityInfo.name.equalsIgnoreCase("com.twitter.android.composer.ComposerActivity")))
                {
                    intentType = ShareIntentDispatcher.IntentType.TWITTER;
                }
                if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.whatsapp"))
                {
                    intentType = ShareIntentDispatcher.IntentType.WHATSAPP;
                }
                if (isAnEmailResolveInfo(resolveInfo))
                {
                    intentType = ShareIntentDispatcher.IntentType.EMAIL;
                }
                
                ShareIntentDispatcher.dispatchIntent(intentType, fragmentActivity, resolveInfo, contents);
            }
        });
        
        taskBuilder.addPostOperation(new PostOperation()
        {
            @Override
            public void doWork()
            {
                Logger.onChannel(Channel.DEBUG, "# PostOperation.doWork()");
                // Every dispatch closes the panel here; only silent ones also notify the listener.
                close();
                if ((silent) && (dispatchListener != null))
                {
                    dispatchListener.onDispatchedSilently();
                }
            }
        });
        
        taskBuilder.build().run();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Logger.onChannel(Channel.DEBUG, "# requestCode : " + requestCode);
        Logger.onChannel(Channel.DEBUG, "# resultCode : " + resultCode);
        Logger.onChannel(Channel.DEBUG, "# intent : " + intent);
        
        // Only the Twitter share reports a usable result code
        if ((requestCode == 373) && (resultCode != Activity.RESULT_OK))
        {
            return;
        }
        
        // Parameters for the loyalty call; a missing sectionId or contentId entry becomes an empty
        // string rather than null.
        HashMap<String, String> extraParameters = new HashMap<String, String>();
        extraParameters.put("userid", fragmentActivity.getResources().getString(R.string.user_id));
        extraParameters.put("token",  SessionProvider.getSessionToken(fragmentActivity));
        extraParameters.put("content_type", (contents.get("sectionId") != null ? contents.get("sectionId").toString() : ""));
        extraParameters.put("content_id",   (contents.get("contentId") != null ? contents.get("contentId").toString() : ""));
        
        // Each known request code shows its own confirmation snackbar and makes the matching
        // loyalty call; any other code does nothing beyond building the parameters.
        switch (requestCode)
        {
            case 373:
            {
                UXUtils.showSimpleSnackBar(fragmentActivity, fragmentActivity.getResources().getString(R.string.share_twitter_ok));
                LoyaltyManager.loyaltyCall(fragmentActivity, extraParameters, LoyaltyManager.CallType.SHARE_TWITTER);
            }
            break;
            
            case 377:
            {
                UXUtils.showSimpleSnackBar(fragmentActivity, fragmentActivity.getResources().getString(R.string.share_whatsapp_ok));
                LoyaltyManager.loyaltyCall(fragmentActivity, extraParameters, LoyaltyManager.CallType.SHARE_WHATSAPP);
            }
            break;
            
            case 379:
            {
                UXUtils.showSimpleSnackBar(fragmentActivity, fragmentActivity.getResources().getString(R.string.share_email_ok));
                LoyaltyManager.loyaltyCall(fragmentActivity, extraParameters, LoyaltyManager.CallType.SHARE_EMAIL);
            }
            break;
            
            default:
            break;
        }
    }

    // --------------------------------------------------------------------------------------------
    // Listeners
    public void setDispatchListener(DispatchListener dispatchListener)
    {
        this.dispatchListener = dispatchListener;
    }
}
