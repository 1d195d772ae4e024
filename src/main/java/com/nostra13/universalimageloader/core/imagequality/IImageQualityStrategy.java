package com.nostra13.universalimageloader.core.imagequality;

/**
 * 图片质量策略: maps an image URL to the URL of the quality variant to load.
 */
public interface IImageQualityStrategy
{

    String getQualityUrl(String url);

}
