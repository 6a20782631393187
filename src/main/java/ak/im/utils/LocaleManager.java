/*
 * Keeps one app-wide current Locale, starting from the device's first system locale, and applies
 * language changes to the Resources of the application context. Each setCurrentLanguage overload
 * funnels into the three-argument form. That form resolves a Locale, writes it into a copied
 * Configuration, calls updateConfiguration, and only then records the Locale as current.
 */
package ak.im.utils;

import ak.application.AKApplication;
import ak.im.uitls.AKTools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import java.util.HashMap;
import java.util.Locale;

public class LocaleManager {
    private Locale currentLocale;
    private Context context;
    private LocaleManager(Context context)
    {
        this.context = context;
        this.currentLocale = loadSystemLocale();
    }
    private Locale loadSystemLocale()
    {
        // Reads Resources.getSystem(), so it reports the device's first preferred locale
        // regardless of any override already applied to the app.
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }
    private static LocaleManager instance;
    public static synchronized LocaleManager getInstance(Context context)
    {
        if(instance == null)
        {
            // The instance is built on AKApplication.appContext and held in a static field, so it
            // keeps the application context for as long as the class is loaded.
            instance = new LocaleManager(AKApplication.appContext);
        }
        return instance;
    }

    /**
     * Builds a new map on each call, keyed by BCP 47 tags. Its keys are independent of the numeric
     * codes accepted by setCurrentLanguage.
     */
    public static HashMap<String,String> getSupportedLanForTranslateMap()
    {
        HashMap<String,String> supportedMap = new HashMap<>();
        supportedMap.put("zh-CN","简体中文");
        supportedMap.put("zh-TW","繁体中文");
        supportedMap.put("zh-HK","香港繁体中文");
        supportedMap.put("en-US","英语");
        supportedMap.put("es-ES","西班牙语");
        return supportedMap;
    }
    public Locale getCurrentLocale()
    {
        return currentLocale;
    }
    public void setCurrentLanguage(int whichLanguage)
    {
        setCurrentLanguage(whichLanguage,null,null);
    }
    /**
     * Changes only the recorded locale; the resources configuration is left as it was.
     */
    public void setCurrentLocale(Locale locale)
    {
        this.currentLocale = locale;
    }
    public void setCurrentLanguage(Locale locale)
    {
        setCurrentLanguage(0,null,locale);
    }
    public void setCurrentLanguage(String tag)
    {
        setCurrentLanguage(0,tag,null);
    }
    /**
     * A non-null locale wins, then a non-empty tag, then the numeric code. Codes 1 to 4 are fixed;
     * any other code is looked up in AKTools' map and otherwise falls back to the system locale.
     * For example, code 4 selects new Locale("vi"). On any exception the error is logged and
     * currentLocale keeps its old value.
     */
    public void setCurrentLanguage(int whichLanguage,String languageTag,Locale locale)
    {
        try{
            Resources res = context.getResources();
            Configuration config = new Configuration(res.getConfiguration());
            if(locale==null) {
                if(!TextUtils.isEmpty(languageTag)){
                    locale = Locale.forLanguageTag(languageTag);
                    Log.debug("lwxlan","当前设置语言为:"+locale+","+languageTag);
                }else {
                    switch (whichLanguage) {
                        case 1:
                            locale = Locale.SIMPLIFIED_CHINESE; // 简体中文
                            break;
                        case 2: // 台湾繁体
                            locale = Locale.TRADITIONAL_CHINESE;// 繁体中文
                            break;
                        case 3:
                            locale = Locale.ENGLISH; // 英语
                            break;
                        case 4:
                            locale = new Locale("vi"); //越南语
                            break;
                        default:
                            HashMap<Integer,String> lanBCP47Map = AKTools.getIntegerStringHashMap();
                            if(lanBCP47Map!=null && lanBCP47Map.containsKey(whichLanguage)) {
                               locale = Locale.forLanguageTag(lanBCP47Map.get(whichLanguage));
                            } else {
                                locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                            }

                            break;
                    }
                }
            }
            config.setLocale(locale);
            res.updateConfiguration(config,res.getDisplayMetrics() );
            currentLocale = locale;
        }catch(Exception e)
        {
            AkeyChatUtils.logException(e);
        }
    }
}
