// Stand-in for Banner's click listener (com.youth.banner 1.4, not served here).
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
