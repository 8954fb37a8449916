package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

/**
 * Looks up resource ids by name at runtime, so no generated R class is needed at compile time.
 * Unknown names give 0.
 */
public class GaeaGameRhelperUtil {

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */
    public static int getAnimResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */

    public static int getArrayResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
    /**
     *
     * @param context
     * @param name
     * @return resource id
     */
    public static int getAttrResIDByName(Context context, String name) {
        // Attributes are looked up by reflection on R classes in order: the app package, then the
        // SDK base package, then the materialdialogs package. The first match wins.
        try {
            Object obj = getResourceId(context, name, "attr", null);

            if (obj == null) {
                obj = getResourceId(context, name, "attr", "com.welbetec.gaeagame.base");
                if (obj == null) {
                    obj = getResourceId(context, name, "attr", "com.afollestad.materialdialogs");
                }
            }

            if (obj != null) {
                return (int) obj;
            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */

    public static int getBoolResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "bool", context.getPackageName());
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */

    public static int getColorResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */

    public static int getDimenResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */
    public static int getDrawableResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The drawable of that name in the app package.
     */
    public static Drawable getDrawable(Context context, String name) {
        return context.getDrawable(getDrawableResIDByName(context, name));
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */

    public static int getIdResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */
    public static int getIntegerResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "integer", context.getPackageName());
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */
    public static int getLayoutResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */
    public static int getRawResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /**
     * Finds the nested class named resType in <packageName or app package>.R and returns the value of its
     * static field resName. Returns null if the class or field is missing.
     */
    private static Object getResourceId(Context context, String resName, String resType, String packageName) {

        String R_Class_Name = context.getPackageName() + ".R";
        if (packageName != null) {
            R_Class_Name = packageName + ".R";
        }
        System.out.println(R_Class_Name);
        try {
            Class r = Class.forName(R_Class_Name);
            Class[] classArray = r.getClasses();

            for (Class clazz : classArray) {
                String simpleName = clazz.getSimpleName();
                if (simpleName.equals(resType)) {
                    for (Field field : clazz.getFields()) {
                        String fieldName = field.getName();
                        if (fieldName.equals(resName)) {
                            System.out.println("fieldName ====> " + fieldName);
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */

    public static int getStringResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     *
     * @param context
     * @param name
     * @return resource id
     */
    public static int getStyleIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * Returns null when no styleable with that name is found in any of the three R classes.
     */
    public static int[] getStyleableArray(Context context, String resName) {
        try {
            Object obj = getResourceId(context, resName, "styleable", null);
            if (obj == null) {
                obj = getResourceId(context, resName, "styleable", "com.welbetec.gaeagame.base");
                if (obj == null) {
                    obj = getResourceId(context, resName, "styleable", "com.afollestad.materialdialogs");
                }
            }
            if (obj != null) {
                return (int[]) obj;
            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    /**
     *
     * @param context
     * @param resName
     * @return resource id
     */

    public static int getStyleableResIDByName(Context context, String resName) {
        try {
            Object obj = getResourceId(context, resName, "styleable", null);
            if (obj == null) {
                obj = getResourceId(context, resName, "styleable", "com.welbetec.gaeagame.base");
                if (obj == null) {
                    obj = getResourceId(context, resName, "styleable", "com.afollestad.materialdialogs");
                }
            }
            if (obj != null) {
                System.out.println(resName + " ResourceId ====> " + obj);
                // A styleable name that refers to an int[] array would make this cast throw; it is
                // caught, and 0 is returned.
                return (int) obj;
            } else {
                System.out.println(resName + " ResourceId is null ");
            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }

        return 0;
    }

}
