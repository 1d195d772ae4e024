/*
 * Builds, and optionally launches, an explicit Intent for a page URI. process looks up the page
 * config by the URI's host. buildIntent then loads the configured activity class and fills the
 * intent through the IIntentBuilder with resolved attributes, path segments, configured flags and
 * an optional extra. With performAction the activity is started and SUCCESS returned; otherwise
 * the built intent comes back inside a successful LocateResult for the caller to start.
 */
package com.dratevik.android.resourcelocator.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dratevik.android.common.utils.ILogger;
import com.dratevik.android.resourcelocator.IIntentBuilder;
import com.dratevik.android.resourcelocator.IResourceProcessor;
import com.dratevik.android.resourcelocator.IUriProcessor;
import com.dratevik.android.resourcelocator.datatype.IAppConfig;
import com.dratevik.android.resourcelocator.datatype.IAttributeConfig;
import com.dratevik.android.resourcelocator.datatype.IPageConfig;
import com.dratevik.android.resourcelocator.datatype.LocateResult;

import java.util.List;

public class PageResourceProcessor implements IResourceProcessor {
    /**
     * Used both to construct the intent and to start the activity.
     */
    public Context context;

    public PageResourceProcessor(Context context) {
        this.context = context;
    }

    @Override
    public LocateResult process(IUriProcessor uriProcessor, IAppConfig appConfig, IIntentBuilder intentBuilder, boolean performAction, ILogger logger, Object newExtra) {
        String host = uriProcessor.getHost();
        if (null != host) {
            // When no page is configured for the host, config is null and buildIntent throws on
            // its first line; the catch below turns that into FAILURE like any other build error.
            IPageConfig config = appConfig.getPage(host);
            try {
                Intent intent = buildIntent(config, uriProcessor, intentBuilder, newExtra);

                if (null != intent) {
                    if (performAction) {
                        context.startActivity(intent);
                        return LocateResult.SUCCESS;
                    } else {
                        LocateResult result = new LocateResult(true, intent);
                        return result;
                    }
                }
            } catch (Exception e) {
                logger.debugWithThrowable("ResourceLocator", "Error occured when creating intent: ", e);
            }
        }

        // Reached for a null host, a null intent or any exception while building.
        return LocateResult.FAILURE;
    }

    private Intent buildIntent(IPageConfig config, IUriProcessor uriProcessor, IIntentBuilder intentBuilder, Object newExtra) throws Exception {
        // An unknown class name throws here and ends the whole lookup in FAILURE.
        Class<?> activityClass = Class.forName(config.getClassName());
        Intent intent = new Intent(context, activityClass);

        List<IAttributeConfig> attrs = config.getAttributes();
        for (IAttributeConfig attr : attrs) {
            // Checking attribute
            String value = uriProcessor.resolvePath(attr.getName().trim());
            // Example: a required attribute with default "0" that the URI lacks gets the value
            // "0"; a missing optional attribute is skipped, and a missing required one with an
            // empty default aborts the build.
            if (null == value) {
                if (attr.isRequired()) {
                    // If required attribute miss
                    if (TextUtils.isEmpty(attr.getDefaultValue())) {
                        // No default value either. Exception will be caught in process() method.
                        throw new Exception("Miss required attribute: " + attr.getName());
                    }
                    // Set value to default value if exists.
                    value = attr.getDefaultValue();
                } else {
                    continue;
                }
            }
            // Putting extras into intent.
            intent = intentBuilder.putAttribute(intent, attr.getKey(), attr.getType(), value);
        }

        String[] pathSegments = uriProcessor.getPathSegments();
        // Segments are added only when there is at least one.
        if (null != pathSegments && pathSegments.length > 0) {
            intent = intentBuilder.putStringArray(intent, pathSegments);
        }

        List flags = config.getFlags();
        if(null != flags && flags.size() > 0){
            intent = intentBuilder.putStringList(intent, flags);
        }

        // The caller's extra is applied last, after attributes, segments and flags.
        if (null != newExtra) {
            intent = intentBuilder.putExtra(intent, newExtra);
        }

        return intent;
    }
}
