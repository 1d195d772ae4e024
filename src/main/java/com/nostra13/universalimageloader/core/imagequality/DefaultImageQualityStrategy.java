/*
 * Quality strategy that leaves image URLs unchanged and returns each given URL as is.
 */
package com.nostra13.universalimageloader.core.imagequality;

/**
 * 默认质量策略 
 */
public class DefaultImageQualityStrategy implements IImageQualityStrategy
{
    
    @Override
    public String getQualityUrl(String url)
    {
        return url;
    }
    
}
