package com.zentetix.framework.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Questa classe gestisce le app installate sul device e da qui vengono poi recuperate le icone
 * per la condivisione social, se presenti.
 * 
 * Operazioni svolte in sequenza: 
 * 
 * - vengono prese le app installate in modo generico
 * - vengono aggiunti gli sdk nativi non gia' presenti
 * - ne vengono ordinate alfabeticamente in base al nome dell'app
 * - vengono portati in cima alla lista i client email
 * - vengono portati in cima alla lista WhatsApp se presente
 * - vengono portati in cima alla lista Twitter se presente
 * - vengono portati in cima alla lista Facebook se presente
 *
 **/
public class PackageRetriever {

	/* DEFINITION -------------------------------------------------- */
	public static final int SDK_BUILTIN_FACEBOOK_CODE = 1;
	/**
	 * These codes share no values with SDK_BUILTIN_FACEBOOK_CODE, which is the only one this class
	 * places into a ResolveInfo uid.
	 */
	public static final int TWITTER_CODE = 373;
	public static final int WHATSAPP_CODE = 377;
	public static final int EMAIL_CODE = 379;
	
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final String TWITTER_PACKAGE = "com.twitter.android";
	public static final String WHATSAPP_PACKAGE = "com.whatsapp";
	public static final String TWITTER_SPECIFIC_ACTIVITY = "com.twitter.android.composer.ComposerActivity";

	/**
	 * Ritorna la lista di package con app in grado di effettuare lo share
	 * social, ordinati alfabeticamente in base all'applicativo.
	 */
	public static ArrayList<ResolveInfo> getShareablePackages(Activity activity, SharePanel sharePanel) {
		ArrayList<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
		final PackageManager packageManager = activity.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

		for (ResolveInfo resolveInfo : list) {
			resolveInfos.add(resolveInfo);
		}
		
		/**
		 * Qui inseriamo, se esistono, i sdk nativi
		 */
		ArrayList<ResolveInfo> list1 = collectBuiltinSdkList();
		// Builtin entries are appended only when no resolved activity already carries the same
		// package name, compared case-insensitively, so an installed app is never listed twice.
		ArrayList<ResolveInfo> list2 = new ArrayList<ResolveInfo>();
		for(int i=0; i<list1.size(); i++) {
			boolean found = false;
			for(int j=0; j<resolveInfos.size(); j++) {
				if(list1.get(i).activityInfo.packageName.equalsIgnoreCase(resolveInfos.get(j).activityInfo.packageName)) {
					found = true;
				}
			}
			if(!found){
				list2.add(list1.get(i));
			}
		}
		resolveInfos.addAll(list2);
		
		/**
		 * Ordiniamo la lista alfabeticamente
		 */
		orderAlphabetically(packageManager, resolveInfos);
		
		/**
		 * Recuperiamo tutti quelle app che possono ricevere intent di tipo EMAIL
		 */
		ArrayList<ResolveInfo> emailResolveInfos = getShareableEmailPackages(activity);
		// The email list comes back sorted from getShareableEmailPackages; sorting again here
		// leaves the order unchanged.
		orderAlphabetically(packageManager, emailResolveInfos);
		sharePanel.setEmailResolveInfos(emailResolveInfos);

		/**
		 * Invertiamo la lista per l'ordinamento che verra' fatto successivamente, quando verranno portate in cima le varie app come Facebook, Twitter, Whatsapp...
		 */
		Collections.reverse(emailResolveInfos);
		
		/**
		 * Ora portiamo in cima tutte quelle app "Email client" alla lista
		 */
		for(int i=0; i<resolveInfos.size(); i++) {
			// Removing at i and inserting at 0 shifts earlier entries down by one, so an already
			// moved item can be visited again; the email entry replaces the original ResolveInfo
			// in the share list.
			for(int j=0; j<emailResolveInfos.size(); j++) {
				if(resolveInfos.get(i).activityInfo.packageName.equalsIgnoreCase(emailResolveInfos.get(j).activityInfo.packageName)) {
					resolveInfos.remove(i);
					resolveInfos.add(0, emailResolveInfos.get(j));
				}
			}
		}
		
		// Each call puts its app at index 0, so the last call wins: the final order is Facebook,
		// Twitter, WhatsApp, then the email clients, then the rest.
		moveAppToTop(resolveInfos, WHATSAPP_PACKAGE, null);
		// Twitter is matched by its composer activity name rather than package, since the package
		// may expose several send targets.
		moveAppToTop(resolveInfos, TWITTER_PACKAGE, TWITTER_SPECIFIC_ACTIVITY);
		moveAppToTop(resolveInfos, FACEBOOK_PACKAGE, null);
		
		return resolveInfos;
	}
	
	/**
	 * Recupera le app sulle quali possiamo fare share dell'email
	 * @param activity
	 * @return
	 */
	public static ArrayList<ResolveInfo> getShareableEmailPackages(Activity activity) {
		ArrayList<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
		final PackageManager packageManager = activity.getPackageManager();
		
		// The mailto address and subject only make the query match email handlers; nothing is
		// sent.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "test@gmail.com", null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");

		List<ResolveInfo> list = packageManager.queryIntentActivities(emailIntent, 0);

		for (ResolveInfo resolveInfo : list) {
			resolveInfos.add(resolveInfo);
		}
		orderAlphabetically(packageManager, resolveInfos);
		return resolveInfos;
	}
	
	/**
	 * Ordina alfabeticamente, in base al nome dell'app, la lista di package passati
	 * @param packageManager
	 * @param resolveInfos
	 */
	private static void orderAlphabetically(final PackageManager packageManager, ArrayList<ResolveInfo> resolveInfos) {
		Collections.sort(resolveInfos, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo item1, ResolveInfo item2) {
				String appName1 = item1.loadLabel(packageManager).toString();
				String appName2 = item2.loadLabel(packageManager).toString();
				// Labels are compared with String.compareTo, so the order is case-sensitive:
				// uppercase initials sort before lowercase ones.
				return appName1.compareTo(appName2);
			};
		});
	}
	
	/**
	 * Sposta in cima alla lista (indice 0) l'oggetto desiderato, associato al packageName passato
	 * o, se indicato, al nome dell'activity
	 * @param resolveInfos
	 * @param packageName
	 * @param extraParam
	 */
	private static void moveAppToTop(ArrayList<ResolveInfo> resolveInfos, String packageName, String extraParam) {
		if(resolveInfos != null) {
			for(int i=0; i<resolveInfos.size(); i++) {
				// With extraParam set, only the activity name is compared and packageName is
				// ignored; only the first match moves, and a missing match leaves the list
				// untouched.
				if((extraParam != null && resolveInfos.get(i).activityInfo.name.equalsIgnoreCase(extraParam)) || (extraParam == null && resolveInfos.get(i).activityInfo.packageName.equalsIgnoreCase(packageName))) {
					ResolveInfo info = resolveInfos.remove(i);
					resolveInfos.add(0, info);
					return;
				}
			}
		}
	}
	
	/**
	 * Collects builtin sdk intents (ex: FACEBOOK)
	 */
	private static ArrayList<ResolveInfo> collectBuiltinSdkList() {
		ArrayList<ResolveInfo> sdkList = new ArrayList<ResolveInfo>();
		sdkList.add(createFromBuiltinSdk(SDK_BUILTIN_FACEBOOK_CODE));
		return sdkList;
	}

	public static ResolveInfo createFromBuiltinSdk(int code) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.packageName = "";
		ri.activityInfo.name = "";
		switch (code) {
		case SDK_BUILTIN_FACEBOOK_CODE:
			ri.activityInfo.applicationInfo.packageName = FACEBOOK_PACKAGE;
			ri.activityInfo.packageName = FACEBOOK_PACKAGE;
			ri.resolvePackageName = FACEBOOK_PACKAGE;
			// The uid marks the resolveInfo as builtin
			ri.activityInfo.applicationInfo.uid = SDK_BUILTIN_FACEBOOK_CODE;
			break;

		default:
			break;
		}
		return ri;
	}
}
