/*
 * Single shared image cache, loaded from FILE_NAME when that file exists and started empty
 * otherwise. save creates only the immediate parent directory when it is absent, then writes the
 * cache back.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import java.io.File;

public class ImageRepository extends ImageCacheHandler {
    private static final String FILE_NAME = "/data/data/app.schoolnet/cache/resource_image.cache";
    
    public static final ImageRepository INSTANCE = new ImageRepository();
    
    private ImageRepository(){
        super(new File(FILE_NAME).exists()?ImageCache.toImageCache(FILE_NAME):new ImageCache());
    }

    public void save(){
        File f = new File(FILE_NAME);
        File parent =  f.getParentFile();
        if( ! parent.isDirectory() ){
            parent.mkdir();
        }
        ImageCache.fromImageCache(FILE_NAME, getImageCache());
    }
    
}
