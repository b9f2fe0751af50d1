package app.ui.adapter;

public class UnitPagerAdapter extends a.k.a.o {
    /**
     * The page count and tab titles both come from this array, so its order fixes which category
     * sits at each position.
     */
    public final String[] categoryNames = new String[]{"长度", "面积", "体积", "质量", "温度", "压强", "功率", "热", "力", "密度", "时间", "速度", "角度", "存储", "进制", "电流", "电压", "电阻"};

    public UnitPagerAdapter(a.k.a.h_2 fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return categoryNames != null ? categoryNames.length : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the array gets an empty title instead of throwing.
        if (position < categoryNames.length) {
            return categoryNames[position];
        } else {
            return "";
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always rebuilt on refresh
        return -2;
    }
}
