package fr.rennomex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import fr.rennomex.EGSInstance;
import fr.rennomex.parse.EGSObject;
import fr.rennomex.task.EGSAsyncTask;
import fr.rennomex.task.IOTask;
import fr.rennomex.task.ZipTask;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * Cette vue permet d'afficher rapidement une EGS au format HTML ou IMAGE.<br>
 * Elle peut être définit directement dans vos fichier de vues XML comme ceci :<br>
 * 
 * <br>
 * <code>&lt;fr.rennomex.view.EGSView<br>
 * android:id="@+id/myEGSView"<br>
 * android:layout_width="fill_parent"<br>
 * android:layout_height="fill_parent" /&gt;</code><br>
 *
 */
public class EGSView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Le webview qui contiendra la pub format HTML
	 */
	protected WebView webview;
	
	/**
	 * L'imageview qui contiendra la pub au format IMAGE 
	 */
	protected ImageView pictureview;
	
	/**
	 * Le progressbar
	 */
	protected ProgressBar progressbar;
	
	/**
	 * L'egsobject à afficher
	 */
	protected EGSObject egsobject;
	
	/**
	 * Une référence souple sur l'instance de notre plugin
	 */
	protected SoftReference<EGSInstance> egsinstance;
	
	/**
	 * Une référence souple sur l'activity qui porte notre instance de la vue
	 */
	protected SoftReference<Activity> activity;

	/**
	 * Constructeur
	 * @param activity
	 * @param instance
	 * @param attrs
	 */
	public EGSView(Activity activity, EGSInstance instance, AttributeSet attrs) {
		super(activity, attrs);
		// Soft references let the view hold neither the plugin nor the activity strongly, so every
		// use must check get() for null.
		this.egsinstance = new SoftReference<EGSInstance>(instance);
		this.activity = new SoftReference<Activity>(activity);
		// initWidgets must run before configure, which sets parameters on the widgets it creates.
		this.initWidgets();
		this.configure();
	}
	
	/**
	 * Sur l'action du clic sur la vue
	 */
	public void onClick(View view)
	{
		// Ouverture de la page en navigateur
		if (this.egsobject != null 
			&& this.egsobject.getLink() != null
			&& this.activity != null 
			&& this.activity.get() != null)
		{
			if (this.egsobject.isInterstitialLink())
			{
				// For an interstitial link, nothing happens unless the plugin instance is still
				// held and both IDs are positive.
				if (this.egsinstance != null
					&& this.egsinstance.get() != null
					&& this.egsobject.getInterPID() > 0 
					&& this.egsobject.getInterSID() > 0)
				{
					this.egsinstance.get().startInterstitial(
						this.activity.get(), 
						this.egsobject.getInterPID(), 
						this.egsobject.getInterSID(), 
						null, 
						null);
				}
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.egsobject.getLink()));
				// With the browsable category, only activities that accept links from a browser
				// can handle the intent.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				this.activity.get().startActivity(intent);
			}
		}
	}
	
	/**
	 * Charge un fichier HTML détarré dans le webview de la vue
	 */
	public void loadHtmlFile(String filepath)
	{
		this.webview.loadUrl("file://" + filepath);
		// The web view's own visibility is not changed here, so it stays as the last call left it.
		this.progressbar.setVisibility(View.GONE);
		this.pictureview.setVisibility(View.GONE);
	}
	
	/**
	 * Initialisation et attachement des widgets à la vue
	 */
	protected void initWidgets()
	{
		this.progressbar = new ProgressBar(this.getContext());
		this.webview = new WebView(this.getContext());
		this.pictureview = new ImageView(this.getContext());
		
		// The order of addView is the top-to-bottom order in this vertical layout: progress bar,
		// web view, then picture.
		this.addView(this.progressbar);
		this.addView(this.webview);
		this.addView(this.pictureview);
	}

	/**
	 * Personnalisation des widgets positionnés à l'intérieur de cette vue
	 */
	protected void configure()
	{
		// Bon ici il n'y a pas toute l'étendu des fonctionnalités de la vue et des widgets 
		// qu'elle porte pour garder une vue simple
		this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.progressbar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.webview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.pictureview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.pictureview.setScaleType(ScaleType.FIT_CENTER);
		WebSettings settings = this.webview.getSettings();
		settings.setSupportZoom(true);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		// The click listener is on the layout, so a click anywhere in it opens the link.
		this.setOnClickListener(this);
	}
	
	
	/**
	 * Retourne l'objet à l'origine de la vue
	 */
	public EGSObject getEGSObject()
	{
		return(this.egsobject);
	}

	/**
	 * Charge l'objet pour affichage
	 */
	public void setEGSObject(EGSObject egsobject, SoftReference<Bitmap> bitmap)
	{
		// The object is stored even when the activity is gone, so getEGSObject() returns it
		// although nothing is shown.
		this.egsobject = egsobject;
		
		if (this.egsobject != null && this.activity != null && this.activity.get() != null)
		{
			String contentype = egsobject.getContentType();
			String filepath = egsobject.getFilePath();
			
			// Validation que la pub ait des informations, un lien et du contenu (sinon cela signifi une pub fantome)
			if (egsobject.getContentURL() == null || (egsobject.getDescription() !=null && egsobject.getDescription().equals("NO PUB")))
			{
				this.disable();
			}
			// On traite le type de fichier à afficher
			else if (contentype != null && egsobject.getFilePath() != null && new File(filepath).isFile())
			{
				// Chargement de l'image dans le pictureview
				if (bitmap != null && bitmap.get() != null && (contentype.equals("image/jpeg") || contentype.equals("image/gif")))
				{
					this.pictureview.setImageBitmap(bitmap.get());
					this.progressbar.setVisibility(View.GONE);
					this.webview.setVisibility(View.GONE);
				}
				// Sinon chargement de la page html dans le web view
				else if (contentype.equals("text/html"))
				{
					this.loadHtmlFile(filepath);
				}
				else if (contentype.equals("application/zip"))
				{
					// Chargement du html depuis le dossier de cache
					ZipTask task = new ZipTask(this);
					// The task receives this view, so the result is loaded later, off this call.
					EGSAsyncTask asynctask = new EGSAsyncTask(this.activity.get());
					asynctask.execute(new IOTask[]{task});
				}
				else
				{
					this.disable();
				}
			}
			else
			{
				this.disable();
			}
		}
	}
	
	/**
	 * Same as setEGSObject except that a null content URL is accepted here; only the "NO PUB"
	 * description hides the view.
	 */
	public void setEGSObjectDialog(EGSObject egsobject, SoftReference<Bitmap> bitmap)
	{
		this.egsobject = egsobject;
		
		if (this.egsobject != null && this.activity != null && this.activity.get() != null)
		{
			String contentype = egsobject.getContentType();
			String filepath = egsobject.getFilePath();
			
			// Validation que la pub ait des informations et du contenu (sinon cela signifi une pub fantome)
			if (egsobject.getDescription() !=null && egsobject.getDescription().equals("NO PUB"))
			{
				this.disable();
			}
			// On traite le type de fichier à afficher
			else if (contentype != null && egsobject.getFilePath() != null && new File(filepath).isFile())
			{
				// Chargement de l'image dans le pictureview
				if (bitmap != null && bitmap.get() != null && (contentype.equals("image/jpeg") || contentype.equals("image/gif")))
				{
					this.pictureview.setImageBitmap(bitmap.get());
					this.progressbar.setVisibility(View.GONE);
					this.webview.setVisibility(View.GONE);
				}
				// Sinon chargement de la page html dans le web view
				else if (contentype.equals("text/html"))
				{
					this.loadHtmlFile(filepath);
				}
				else if (contentype.equals("application/zip"))
				{
					// Chargement du html depuis le dossier de cache
					ZipTask task = new ZipTask(this);
					EGSAsyncTask asynctask = new EGSAsyncTask(this.activity.get());
					asynctask.execute(new IOTask[]{task});
				}
				else
				{
					this.disable();
				}
			}
			else
			{
				this.disable();
			}
		}
	}

	/**
	 * Désactive la vue
	 */
	public void disable()
	{
		// GONE releases the space the view took in its parent, unlike INVISIBLE.
		this.setVisibility(View.GONE);
		this.requestLayout();
	}
	
	/**
	 * Retourne une référence directe sur le webview de notre vue
	 */
	public WebView getWebview()
	{
		return this.webview;
	}
	
	/**
	 * Retourne une référence directe sur l'imageview de notre vue
	 */
	public ImageView getPictureview()
	{
		return this.pictureview;
	}
	/**
	 * Retourne une référence directe sur le progressbar de notre vue
	 */
	public ProgressBar getProgressbar()
	{
		return this.progressbar;
	}
}
