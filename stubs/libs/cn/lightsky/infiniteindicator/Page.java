// Stand-in for InfiniteIndicator's cn.lightsky.infiniteindicator.Page: one carousel page, an id
// text and the image (URL or drawable id) the ImageLoader loads.
package cn.lightsky.infiniteindicator;

public class Page {
    public final String data;
    public final Object res;

    public Page(String data, Object res) {
        this.data = data;
        this.res = res;
    }
}
