package xyz.belretra.logs.addn;

/**
 * Параметры лог файла: дата, время и порядковый номер
 */
public interface LogFile {
    public Integer getDate();

    /**
     * День
     * @return день*/
    public String getDd();

    public Integer getDay();
    
    public Integer getHour();
    public String getHh();
    
    /**
     * Date and time parts come in pairs, a number and a string form; the case of the name
     * separates minute (getMm) from month (getMM).
     */
    public Integer getMinute();
    public String getMm();
    
    public Integer getMonth();
    public String getMM();
    
    public Integer getSecond();
    public String getSs();
    
    public Integer getYear();
    public String getYyyy();
    
    public Object getContext();

    /**
     * Индекс
     * @return Индекс*/
    public Integer getIndex();

    /**
     * Номер, 1 цифра, без нулей
     * @return номер*/
    public String getI();

    /**
     * Номер, 2 цифры, с нулем
     * @return номер*/
    public String getIi();

    /**
     * Номер, 3 цифры, 2 нуля
     * @return номер*/
    public String getIii();

    /**
     * Номер, 4 цифры, 3 нуля
     * @return номер*/
    public String getIiii();

    /**
     * Номер, 5 цифр, 4 нуля
     * @return номер*/
    public String getIiiii();

    /**
     * Номер, 6 цифр, 5 нулей
     * @return номер*/
    public String getIiiiii();
}
